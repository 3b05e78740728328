/*
 * Drives MongoDump.main with a temporary two-item XML file and an in-memory MongoStandIn server,
 * then reads the stored document back through the driver. Arguments go in the order file, host,
 * port, database, collection, then an optional username and password. Failures are checked by the
 * prefix of the exception message.
 */
package com.json.convertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

public class MongoDumpTest {

	private MongoServer server;
	private File xml;

	@Before
	public void setUp() throws Exception {
		xml = File.createTempFile("stats", ".xml");
		Files.write(xml.toPath(), "<stats>\n<item><name>a</name><n>1</n></item>\n<item><name>b</name><n>2</n></item>\n</stats>".getBytes());
		// XmldataInString is static, so its value survives between runs of main. It is cleared
		// before each test, and failure clears it again before each run.
		MongoDump.XmldataInString = "";
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.shutdownNow();
		}
		xml.delete();
	}

	private String start(String user, String password) {
		// Port 0 lets the system pick a free port. The bound port is returned as text because main
		// takes string arguments.
		server = MongoStandIn.start(0, user, password);
		return String.valueOf(server.getLocalAddress().getPort());
	}

	private List<?> dumpedItems(String port, String... credentials) throws Exception {
		MongoClient client = new MongoClient("127.0.0.1", Integer.parseInt(port));
		try {
			DB db = client.getDB("mydb");
			// A server started with a user refuses other commands until this sign-in.
			if (credentials.length > 0) {
				db.authenticate(credentials[0], credentials[1].toCharArray());
			}
			List<DBObject> documents = db.getCollection("stats").find().toArray();
			assertEquals(1, documents.size());
			return (List<?>) ((DBObject) documents.get(0).get("stats")).get("item");
		} finally {
			client.close();
		}
	}

	private static String failure(String message, String... args) {
		MongoDump.XmldataInString = "";
		Exception e = assertThrows(Exception.class, () -> MongoDump.main(args));
		assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		return e.getMessage();
	}

	@Test
	public void dumpsXmlAsOneDocument() throws Exception {
		String port = start(null, null);
		MongoDump.main(new String[] {xml.getPath(), "127.0.0.1", port, "mydb", "stats"});
		// Each item element becomes one entry under stats.item. The n text comes back as the
		// numbers 1 and 2, while name stays a string.
		assertEquals("[ { \"name\" : \"a\" , \"n\" : 1} , { \"name\" : \"b\" , \"n\" : 2}]", dumpedItems(port).toString());
	}

	@Test
	public void reportsBadInputs() throws Exception {
		failure("Error in inputs", xml.getPath(), "127.0.0.1", "27017", "mydb");
		failure("Couldn't read XML file provided", xml.getPath() + ".missing", "127.0.0.1", "27017", "mydb", "stats");
		Files.write(xml.toPath(), "<stats><item>".getBytes());
		failure("Couldn't prepare json stats", xml.getPath(), "127.0.0.1", "27017", "mydb", "stats");
	}

	@Test
	public void signsInWithUsernameAndPassword() throws Exception {
		String port = start("tester", "secret");
		MongoDump.main(new String[] {xml.getPath(), "127.0.0.1", port, "mydb", "stats", "tester", "secret"});
		assertEquals(2, dumpedItems(port, "tester", "secret").size());
		// With the wrong password, sign-in fails. The server then answers later commands on that
		// connection with not authorized, which the message must contain.
		String message = failure("Couldn't dump the Json data to mongo", xml.getPath(), "127.0.0.1", port, "mydb", "stats", "tester", "wrong");
		assertTrue(message, message.contains("not authorized"));
	}
}
