/*
 * Runs MongoConnect.main against an in-memory MongoStandIn server on the default port, then checks
 * the LoadTestStatistics document it leaves in collection abcd1 of database local.
 */
package com.json.convertor;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import mongo.MongoStandIn;

public class MongoConnectTest {

	@Test
	public void insertsLoadTestStatistics() throws Exception {
		MongoServer server = MongoStandIn.start(27017, null, null);
		MongoClient client = new MongoClient("127.0.0.1", 27017);
		// Set before main runs and cleared in finally, because system properties are JVM-wide and
		// would carry into later tests.
		System.setProperty("mongo.host", "127.0.0.1");
		try {
			MongoConnect.main(new String[0]);
			DBObject stats = (DBObject) client.getDB("local").getCollection("abcd1").findOne().get("LoadTestStatistics");
			List<?> items = (List<?>) stats.get("item");
			assertEquals(3, items.size());
			assertEquals("Orchestrator - CREATE SELLER", ((DBObject) items.get(1)).get("TestStep"));
		} finally {
			System.clearProperty("mongo.host");
			client.close();
			server.shutdownNow();
		}
	}
}
