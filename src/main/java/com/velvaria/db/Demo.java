/*
 * Shows the call order for the velvaria engine. It creates a LuceneDb, gives it an analyzer and
 * builds its index through the engine from LuceneDbBuilder. It then registers a highlighter for
 * the name field, runs a select with a parameter map and prints the returned rows.
 */
package com.velvaria.db;

import com.velvaria.db.core.LuceneDb;
import com.velvaria.db.core.LuceneDbBuilder;
import com.velvaria.db.core.LuceneDbEngine;
import com.velvaria.db.core.LuceneSearchRes;
import com.velvaria.db.exception.LuceneExcetion;

import java.util.HashMap;
import java.util.Map;

import org.wltea.analyzer.lucene.IKAnalyzer;

public class Demo {

    public static void main(String[] args) throws LuceneExcetion {
        LuceneDb db = new LuceneDb("test", "test");
        db.setAnalyzer(new IKAnalyzer());
        LuceneDbEngine engine = LuceneDbBuilder.getEngine();
        engine.buildIndex(db);
        db.addHc_config(new LuceneDb.HighlighterConfig("name", "<span color='red'>", "</span>",
                null, 3));
        Map<String,Object>map=new HashMap<>();
        map.put("id", "10");
        map.put("pageSize", 10);
        LuceneSearchRes res=engine.select(db,map);
        System.out.println(res.getRes());
    }
}
