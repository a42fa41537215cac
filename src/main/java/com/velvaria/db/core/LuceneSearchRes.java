/*
 * Holds the rows of a select as field-name maps, with the total hit count and the elapsed time.
 * toJson encodes only total and data and leaves use_time out. find hands each row, in list order,
 * to a caller-supplied CallBack.
 */
package com.velvaria.db.core;

import cn.galronia.json.JsonEncoder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LuceneSearchRes{
    private List<Map<String, Object>> res;

    private int total;
    private long use_time;
    
    public String  toJson(){
        Map<String,Object>data=new HashMap<>();
        data.put("total",this.getTotal());
        data.put("data", res);
        return JsonEncoder.getInstance(Map.class).encode(data);
    }
    
    
    public LuceneSearchRes(){
        res=new LinkedList<>();
    }
    /**
     * Walks the current list, so a null list set through setRes makes this throw.
     */
    public void find(CallBack callBack){
    	for(Map<String, Object> data:this.getRes()){
    		callBack.find(data);
    	}
    } 
    public static interface CallBack{
    	public void find(Map<String, Object> data);
    }
    
    public List<Map<String, Object>> getRes() {
        return res;
    }

    public void setRes(List<Map<String, Object>> res) {
        this.res = res;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    

    /**
     * @return use_time
     */
    public long getUse_time(){
            return use_time;
    }

    /**
    * @param use_time 要设置的 use_time
    */
    public void setUse_time(long use_time){
            this.use_time=use_time;
    }
    
    /**
     * dataSzie is the number of rows held, which can be smaller than total when results are paged.
     */
    public String toString(){
        StringBuilder builder=new StringBuilder();
        builder.append("totle:"+this.getTotal());
        builder.append("\tuseTime:"+this.getUse_time());
        builder.append("\tdataSzie:"+this.getRes().size());
        return builder.toString();
    }
    
    
}
