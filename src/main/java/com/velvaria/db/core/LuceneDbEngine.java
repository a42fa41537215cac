/*
 * Defines the operations an engine performs against a LuceneDb. These are rebuilding its index,
 * creating, dropping, inserting and updating batches of LuceneData, deleting by a parameter map,
 * and selecting rows into a LuceneSearchRes. Each operation reports failure through
 * LuceneExcetion.
 */
package com.velvaria.db.core;

import com.velvaria.db.exception.LuceneExcetion;

import java.util.List;
import java.util.Map;

public interface LuceneDbEngine{
    /**
     * 重建索引
     * @param luceneDb
     */
    public  int buildIndex(LuceneDb luceneDb)throws LuceneExcetion;
    
    
    public int create(List<LuceneData>datas,LuceneDb luceneDb)throws LuceneExcetion;
    
    public int drop(List<LuceneData>datas,LuceneDb luceneDb)throws LuceneExcetion;
    
    public int insert(List<LuceneData>datas,LuceneDb luceneDb)throws LuceneExcetion;
    
    public int update(List<LuceneData>datas,LuceneDb luceneDb,Map<String,Object>params)throws LuceneExcetion;
    
    public int delete(LuceneDb luceneDb,Map<String,Object>params)throws LuceneExcetion;
    
    public LuceneSearchRes select(LuceneDb luceneDb, Map<String, Object>params)throws LuceneExcetion;
}
