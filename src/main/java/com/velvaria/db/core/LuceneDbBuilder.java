/*
 * Keeps a process-wide registry of named LuceneDb instances and the engine that operates on them,
 * which defaults to CommonLuceneEngine. The map and the engine reference are each read and written
 * under a lock, so a replacement made in one thread is seen by the others.
 */
package com.velvaria.db.core;

import com.velvaria.db.core.engine.CommonLuceneEngine;

import java.util.HashMap;
import java.util.Map;

public class LuceneDbBuilder {
    private static LuceneDbEngine engine=new CommonLuceneEngine();
    private final static Map<String,LuceneDb>DATABASES;
    static{
    	DATABASES=new HashMap<>();
    }
    public static void createDB(String name, String indexPath ){
    	synchronized (DATABASES) {
    		// Registering an existing name replaces the earlier database.
    		DATABASES.put(name,new LuceneDb(name,indexPath));
		}
    }
    public static LuceneDb getDB(String name){
    	synchronized (DATABASES) {
    		// Returns null for a name that was never created.
    		return DATABASES.get(name);
		}
    }
    public static void  setEngine(LuceneDbEngine engine){
    	synchronized (LuceneDbBuilder.class) {
    		LuceneDbBuilder.engine = engine;
		}
    }
    public static LuceneDbEngine getEngine(){
    	synchronized (LuceneDbBuilder.class) {
    		return LuceneDbBuilder.engine;
		}
    }
}
