/*
 * Stand-in for a MongoDB server, for runs and tests on this machine; not MongoDB itself.
 * mongo-java-server's in-memory backend keeps the data; this class adds only what the
 * programs need: the MONGODB-CR sign-in of one user, for MongoDump's username and password.
 */
package mongo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

public class MongoStandIn extends MemoryBackend {

	private final String user;
	private final String password;
	private final Map<Channel, String> nonces = new ConcurrentHashMap<>();
	private final Set<Channel> signedIn = ConcurrentHashMap.newKeySet();

	// With a null user every connection may do everything, as a server without access control.
	public MongoStandIn(String user, String password) {
		this.user = user;
		this.password = password;
	}

	// MongoStandIn PORT [USER PASSWORD]
	public static void main(String[] args) {
		int port = Integer.parseInt(args[0]);
		start(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
	}

	public static MongoServer start(int port, String user, String password) {
		MongoServer server = new MongoServer(new MongoStandIn(user, password));
		server.bind("127.0.0.1", port);
		return server;
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		switch (command.toLowerCase()) {
		case "buildinfo":
			// Below 3.0 the driver signs in with MONGODB-CR.
			Document info = new Document("version", "2.6.0");
			info.put("versionArray", Arrays.asList(2, 6, 0, 0));
			info.put("ok", 1);
			return info;
		case "getnonce":
			String nonce = UUID.randomUUID().toString();
			nonces.put(channel, nonce);
			Document reply = new Document("nonce", nonce);
			reply.put("ok", 1);
			return reply;
		case "authenticate":
			String issued = nonces.remove(channel);
			if (user == null || issued == null || !user.equals(query.get("user"))
					|| !md5Hex(issued + user + md5Hex(user + ":mongo:" + password)).equals(query.get("key"))) {
				return error(18, "auth failed");
			}
			signedIn.add(channel);
			return new Document("ok", 1);
		case "ismaster":
			break;
		default:
			if (user != null && !signedIn.contains(channel)) {
				return error(13, "not authorized");
			}
		}
		return super.handleCommand(channel, databaseName, command, query);
	}

	// Thrown errors would close the connection of a driver that sends commands as queries.
	private static Document error(int code, String message) {
		Document reply = new Document("ok", 0);
		reply.put("errmsg", message);
		reply.put("code", code);
		return reply;
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
