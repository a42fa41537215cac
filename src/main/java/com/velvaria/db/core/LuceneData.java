/*
 * Represents one record to index as an ordered list of named fields. Each field has a value, a
 * store flag and an integer index type. Date values become yyyy-MM-dd HH:mm:ss strings when a
 * Field is constructed, so engines receive text rather than Date objects.
 */
package com.velvaria.db.core;

import com.zh.base.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LuceneData implements Serializable{
	private static final long serialVersionUID = -8583388110836667657L;
	private List<Field> datas;
	public LuceneData() {
		datas=new LinkedList<>();
	}
	public List<Field> getDatas(){
	    return datas;
	}
	public void setDatas(List<Field> datas) {
	    this.datas = datas;
	}
	public static class Field{
	    private String name;
	    private Object data;
	    private boolean store;
	    private int indexType;
	    
	    private void parseData(){
	        if(data!=null&&data instanceof Date){
	            data=DateTimeUtils.format((Date)data, "yyyy-MM-dd HH:mm:ss");
	        }
	    }
	    public Field(String name, Object data, boolean store, int indexType) {
	        super();
	        this.name = name;
	        this.data = data;
	        this.store = store;
	        this.indexType = indexType;
	        parseData();
	    }
	    /**
	     * Stores the value and uses index type 0.
	     */
	    public Field(String name, Object data) {
	        this(name,data,true,0);
	    }
	    public String getName() {
	        return name;
	    }
	    public void setName(String name) {
	        this.name = name;
	    }
	    public Object getData() {
	        return data;
	    }
	    /**
	     * Bypasses parseData, so a Date set here stays a Date.
	     */
	    public void setData(Object data) {
	        this.data = data;
	    }
	    public boolean isStore() {
	        return store;
	    }
	    public void setStore(boolean store) {
	        this.store = store;
	    }
	    public int getIndexType() {
	        return indexType;
	    }
	    public void setIndexType(int indexType) {
	        this.indexType = indexType;
	    }
	    
	}
}
