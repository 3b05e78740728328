/*
 * Converts an XML file to JSON and inserts the result as one document into a MongoDB collection.
 * main validates the command-line arguments, reads the file into the static XmldataInString, then
 * calls prepareJson and passes its output to dumpJsonToMongo. Each stage rethrows failures as an
 * Exception with a stage-specific message, so the first failure ends the run.
 */
package com.json.convertor;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.util.JSON;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class MongoDump {
	
	/**
	 * Static fields hold the read loop's state; XmldataInString accumulates across calls to main.
	 */
	static String line = "";
	static String XmldataInString = "";
	
	public static void main(String[] args) throws JSONException, Exception {

        try{
        	String link;
        	String host;
        	Integer port;
        	String dbName;
        	String collectionName;
        	String username,password;
        	
        	//Extracting all the argumens provided 
        	if(args.length < 5 || args.length == 6) {
        		String errMessage = "Error in inputs - 1.Source XML absolute path 2.Mongo Host 3.Mongo Port 4.Mongo DBName 5.Mongo Collection Name 6.MongoDB Username 7.MongoDb Password";
        		throw new Exception(errMessage);
        	} else {
        		link = args[0];
        		host = args[1];
        		port = Integer.parseInt(args[2]);
        		dbName = args[3];
        		collectionName = args[4];
        		//getting username and password only if provided.
        		username = "";
        		password = "";
        		// Given the check above, this branch means at least 7 arguments.
        		if(args.length > 5){
        			username = args[5];
            		password = args[6];
        		}
        		
        	}
        	
        	//Reading XML data from the file into string
        	BufferedReader br = null;
        	try{
        		br = new BufferedReader(new FileReader(link));
        	}
        	catch(Exception e){
        		throw new Exception("Couldn't read XML file provided - "+e.getMessage());
        	}

			// readLine drops line terminators, so lines are joined with no separator.
			while ((line = br.readLine()) != null) {
				XmldataInString = XmldataInString + line;
			}
			br.close();
        	
			// Preparing JSON and dumping to MongoDB
        	String jsonString = prepareJson(XmldataInString);
        	// With no credentials, password becomes an empty char array and username stays empty,
        	// which skips authentication.
        	dumpJsonToMongo(host,port,dbName,collectionName,jsonString,username,password.toCharArray());
        	System.out.println("Data dumped successfully!");
        	
        } catch(Exception e){
        	// Rethrows unchanged, so the stage-specific message reaches the caller.
        	throw e;
        }
        
	}
	
	/**
	 * Returns the XML converted by org.json's XML.toJSONObject, serialized back to a string.
	 */
	private static String prepareJson(String sourceXml) throws Exception{
        //convert the XML data to a JSON string
    	try{
	    	JSONObject jsondata = XML.toJSONObject(sourceXml);
	        return jsondata.toString();
    	}
    	catch(Exception e){
    		throw new Exception("Couldn't prepare json stats --"+e.getMessage());
    	}
    }
	
	private static void dumpJsonToMongo(String host,Integer port,String dbName,String collectionName,String jsonString,String username,char[] password) throws Exception{
		MongoClient mongo = null;
		try{
	        mongo = new  MongoClient(host,port);
	        DB db = mongo.getDB(dbName);
	        // Authentication runs only when a username was supplied.
	        if(!username.isEmpty()){
	        	db.authenticate(username, password);
	        }
	        
	        DBCollection table = db.createCollection(collectionName,null);
	        // The driver's JSON.parse returns Object; the cast assumes the text is a JSON object.
	        DBObject dbObject = (DBObject) JSON.parse(jsonString);
	        table.insert(dbObject);
		}
		catch(Exception e){
			// Host, port and database are added to the message to identify the failing target.
			throw new Exception("Couldn't dump the Json data to mongo ("+host+":"+port+" "+dbName+" ) - "+e.getMessage());
		}
		finally{
			if(mongo != null) mongo.close();
		}
        
	}

}
