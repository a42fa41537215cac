/*
 * Builds a Lucene index from crawled pages stored on disk. The constructor opens one IndexWriter
 * over the index directory and creates the directory if it is missing. writeToIndex walks the
 * document directory. For each .html file it loads the serialized WebInfo from a sibling info
 * folder and adds that content as one document. close must be called afterwards to commit and
 * release the shared writer; if init fails, the writer stays null.
 */
package com.lc.search;

import com.file.util.CallBack;
import com.file.util.FileUtil;
import com.lc.crawler.WebInfo;

import java.io.File;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneIndex {
	private File indexPath;
	private File docPath;
	private boolean isCreate;
	private final Logger logger=LoggerFactory.getLogger(getClass());
	private IndexWriter writer=null;
	
	public LuceneIndex(String indexPath,String docPath,boolean isCreate){
		this.indexPath=new File(indexPath);
		this.docPath=new File(docPath);
		this.isCreate=isCreate;
		init();
	}
	/**
	 * Errors are logged, not thrown. A failed open leaves writer null, so each later addDocument
	 * fails and is logged inside the walk's callback.
	 */
	private void init(){
		try{
		if(!this.indexPath.exists()){
			this.indexPath.mkdirs();
		}
		Directory dir=FSDirectory.open(this.indexPath);
		Analyzer analyzer=Base.analyzer;
		IndexWriterConfig iwc=new IndexWriterConfig(Version.LUCENE_43, analyzer);
		// CREATE discards any existing index, while CREATE_OR_APPEND keeps it and adds to it.
		iwc.setOpenMode(isCreate?IndexWriterConfig.OpenMode.CREATE:IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		writer=new IndexWriter(dir, iwc);
		logger.info("init LuceneIndex :"+this.indexPath);
		}catch(Exception e){
			logger.error("init LuceneIndex :"+this.indexPath,e);
		}
	}
	
	/**
	 * Maps a page to its info file by cutting only the last extension: /docs/a.b.html gives
	 * /docs/info/a.b.info. A name without a dot makes lastIndexOf return -1, and substring then
	 * throws.
	 */
	private Document getDocument(File f)throws Exception{
		Document doc=new Document();
		String fileName=f.getName();
		fileName=fileName.substring(0, fileName.lastIndexOf("."));
		String infoPath=f.getParentFile().getPath()+"/info/"+fileName+".info";
		WebInfo info=(WebInfo) FileUtil.reateFile2Obj(infoPath);
		// infoPath is stored unanalyzed so that LuceneSearch can reload the full WebInfo for each
		// hit.
		StringField field=new StringField("infoPath", infoPath, Field.Store.YES);
		// Double spaces and newlines are stripped before the text is tokenized and stored as the
		// searchable contents field.
		doc.add(new TextField("contents",info.getContent().replace("  ", "").replace("\n", ""),Field.Store.YES));
		doc.add(field);
		return doc;
	}
	
	public void writeToIndex()throws Exception{
		// Per-file failures are caught inside the callback, so one unreadable page does not stop
		// the walk.
		FileUtil.readFile(this.docPath.getAbsolutePath(), true, new CallBack() {
			@Override
			public void readError(File file, Throwable e) {
				logger.error("read file error:"+file,e);
			}
			
			@Override
			public void isFile(File file) {
				try{
					// Only .html files become documents; .info files and others met in the walk
					// are skipped here.
					if(!file.getName().endsWith(".html"))return;
					logger.info("create index :"+file);
					Document doc=getDocument(file);
					writer.addDocument(doc);
				}catch(Exception e){
					logger.error("create index error:"+file, e);
				}
			}
			
			@Override
			public void isDir(File dir) {
				//nothing to do 
			}
		});
	}
	
	public void close()throws Exception{
		this.writer.close();
	}
	
	
	public boolean isCreate() {
		return isCreate;
	}
	/**
	 * isCreate is read only in init, so changing it after construction does not reopen the writer.
	 */
	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

}
