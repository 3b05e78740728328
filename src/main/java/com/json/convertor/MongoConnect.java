/*
 * Inserts one fixed load-test statistics document into collection "abcd1" of the "local" database,
 * as a one-shot connectivity check. The JSON text is parsed by the driver's JSON utility into a
 * DBObject and inserted. The client is closed in the finally block whether or not the insert
 * succeeded.
 */
package com.json.convertor;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.util.JSON;

public class MongoConnect {
	 
    public static void main( String[] args ){
       MongoClient mongo = null;
       try{
	        // Host comes from the mongo.host system property, falling back to the built-in
	        // default; the port is always 27017.
	        mongo = new  MongoClient(System.getProperty("mongo.host", "172.18.54.39"),27017);
	        DB db = mongo.getDB("local");
	        DBCollection table = db.createCollection("abcd1",null);
	        String Json = "{\"LoadTestStatistics\":{\"item\":[{\"TestStep\":\"USER_GET_SELLERID_AND_EMAILID\",\"min\":2,\"avg\":3.66,\"last\":2,\"bps\":0,\"err\":0,\"rat\":0,\"max\":6,\"tps\":0.13,\"bytes\":0,\"cnt\":3,\"_\":\"java.awt.Color[r=61,g=255,b=192]\"},{\"TestStep\":\"Orchestrator - CREATE SELLER\",\"min\":1692,\"avg\":8037,\"last\":20672,\"bps\":16,\"err\":23,\"rat\":766,\"max\":20672,\"tps\":0.13,\"bytes\":360,\"cnt\":3,\"_\":\"java.awt.Color[r=255,g=22,b=255]\"},{\"TestStep\":\"TestCase:\",\"min\":1694,\"avg\":8040.66,\"last\":20674,\"bps\":16,\"err\":23,\"rat\":766,\"max\":20678,\"tps\":0.13,\"bytes\":360,\"cnt\":3,\"_\":null}]}}";
	        DBObject dbObject = (DBObject) JSON.parse(Json);
	        table.insert(dbObject);
	 
       }
       catch(Exception e){
    	   // Failures are only printed, so main still returns normally.
    	   System.out.println(e.getMessage());
       }
       finally{
    	   // mongo stays null when the constructor threw, hence the check before closing.
    	   if(mongo != null) mongo.close();
       }
 
    }

}
