/*
 * Stores and searches records in a Lucene 4.3 file-system index, one per LuceneDb. create, insert
 * and delete open an IndexWriter on the db's path, commit by closing it, and then call buildIndex.
 * buildIndex opens a fresh reader and swaps its searcher into the static SEARCH_BASE map under the
 * db's name. select only reads from that map, so a db must be built before it can be searched.
 * initSearchFields turns a condition map into a multi-field query, with key suffixes choosing how
 * each clause combines, and update chains select, delete and insert.
 */
package com.velvaria.db.core.engine;

import com.velvaria.db.core.LuceneData;
import com.velvaria.db.core.LuceneDb;
import com.velvaria.db.core.LuceneDb.HighlighterConfig;
import com.velvaria.db.core.LuceneDbEngine;
import com.velvaria.db.core.LuceneSearchRes;
import com.velvaria.db.exception.LuceneExcetion;
import com.file.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonLuceneEngine implements LuceneDbEngine {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * This map is shared by every engine instance and keyed by db name, so two LuceneDb objects
	 * with the same name use one searcher. Each access to it is synchronized on the map.
	 */
	private static final Map<String, IndexSearcher> SEARCH_BASE = new HashMap<String, IndexSearcher>();

	@Override
	public int create(List<LuceneData> data, LuceneDb db) throws LuceneExcetion {
		return createIndex(data, db, true);
	}

	/**
	 * With create true the writer opens in CREATE mode and replaces any index at the path; with
	 * false it appends to the index, or creates one if none exists. Returns 1 on success whatever
	 * the list size, and any failure throws instead of returning.
	 */
	public int createIndex(List<LuceneData> data, LuceneDb db, boolean create)
			throws LuceneExcetion {
		int count = 0;
		IndexWriter writer = null;
		try {
			Directory dir = FSDirectory.open(db.getPathFile());
			Analyzer analyzer = db.getAnalyzer();
			IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_43,
					analyzer);
			iwc.setOpenMode(create ? OpenMode.CREATE : OpenMode.CREATE_OR_APPEND);
			writer = new IndexWriter(dir, iwc);
			List<Document> docs = initDocuments(data);
			writer.addDocuments(docs, analyzer);
			count++;
			// Closing the writer commits the added documents, and it must happen before buildIndex
			// so that the new reader sees them.
			writer.close();
			buildIndex(db);
		} catch (Exception e) {
			count = 0;
			// Discards uncommitted changes before rethrowing. writer is still null if opening the
			// directory or the writer failed.
			rollback(writer, e);
			throw new LuceneExcetion("create lucene error!@" + db, e);
		}
		return count;
	}

	@Override
	public int delete(LuceneDb db, Map<String, Object> condition)
			throws LuceneExcetion {
		// Returns 0 even when documents were removed. The delete query is built from the condition
		// map the same way select builds its query.
		int count = 0;
		IndexWriter writer = null;
		try {
			logger.info("delete index :" + db.getName() + "->"
					+ db.getPathFile().getAbsolutePath());
			Directory dir = FSDirectory.open(db.getPathFile());
			Analyzer analyzer = db.getAnalyzer();
			IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_43,
					analyzer);
			// No open mode is set, so the writer uses the IndexWriterConfig default, which is
			// CREATE_OR_APPEND.
			writer = new IndexWriter(dir, iwc);

			List<SearchField> fields = initSearchFields(condition);
			int size = fields.size();
			String[] filed_str = new String[size];
			String[] targets = new String[size];
			Occur[] occurs = new Occur[size];

			for (int i = 0; i < size; i++) {
				SearchField field = fields.get(i);
				filed_str[i] = field.getKeyword();
				occurs[i] = field.getOccur();
				targets[i] = field.getTarget().toString();
			}
			// Each value is parsed as query text with the db's analyzer, so it is tokenized rather
			// than matched literally.
			Query query = MultiFieldQueryParser.parse(Version.LUCENE_43,
					targets, filed_str, occurs, db.getAnalyzer());
			writer.deleteDocuments(query);
			writer.close();
			logger.info("delete index :" + db.getName() + "->"
					+ db.getPathFile().getAbsolutePath() + " success!");
			// Rebuilds the cached searcher so that later selects no longer return the deleted
			// documents.
			buildIndex(db);
		} catch (Exception e) {
			count = 0;
			rollback(writer, e);
			throw new LuceneExcetion("create lucene error!@" + db, e);
		}
		return count;
	}

	@Override
	public int drop(List<LuceneData> data, LuceneDb db) throws LuceneExcetion {
		return 0;
	}

	@Override
	public int insert(List<LuceneData> data, LuceneDb db)
			throws LuceneExcetion {
		return createIndex(data, db, false);
	}

	@Override
	public LuceneSearchRes select(LuceneDb db, Map<String, Object> condition)
			throws LuceneExcetion {

		long startTime = System.currentTimeMillis();
		IndexSearcher searcher = null;

		// Only the lookup is locked; buildIndex may replace the cached entry while this search
		// runs, so the search holds a reference that keeps the replaced reader open until it ends.
		synchronized (SEARCH_BASE) {
			searcher = SEARCH_BASE.get(db.getName());
			if (searcher == null) {
				throw new LuceneExcetion("db :" + db + " index not found!");
			}
			searcher.getIndexReader().incRef();
		}

		// When startWith and pageSize are absent, the page starts at hit 0 and holds 20 hits. Both
		// are read as Integer.
		Integer startWith = (Integer) condition.get("startWith");
		if (startWith == null)
			startWith = 0;
		Integer pageSize = (Integer) condition.get("pageSize");
		if (pageSize == null)
			pageSize = 20;
		// Removing the paging and sort keys from the caller's map keeps them out of the query. It
		// also leaves only search fields in the map, which update relies on when it passes the
		// same map to delete.
		condition.remove("startWith");
		condition.remove("pageSize");

		condition.remove("sortField");
		condition.remove("sortOrder");

		// Collects the best startWith + pageSize hits and slices the requested page from them.
		// With startWith 40 and pageSize 20, 60 hits are kept and topDocs(40, 20) returns ranks 41
		// to 60.
		TopScoreDocCollector limit = TopScoreDocCollector.create(startWith
				+ pageSize, false);

		List<SearchField> fields = initSearchFields(condition);
		int size = fields.size();
		String[] filed_str = new String[size];
		String[] targets = new String[size];
		Occur[] occurs = new Occur[size];

		for (int i = 0; i < size; i++) {
			SearchField field = fields.get(i);
			filed_str[i] = field.getKeyword();
			occurs[i] = field.getOccur();
			targets[i] = field.getTarget().toString();
		}

		LuceneSearchRes luceneSearchRes = new LuceneSearchRes();

		try {
			Query query = MultiFieldQueryParser.parse(Version.LUCENE_43,
					targets, filed_str, occurs, db.getAnalyzer());
			searcher.search(query, limit);
			TopDocs docs = limit.topDocs(startWith, pageSize);
			// totalHits counts every match of the query, not just the hits on this page.
			luceneSearchRes.setTotal(docs.totalHits);

			for (ScoreDoc sdoc : docs.scoreDocs) {
				// searcher.doc returns only stored fields, so fields indexed with Store.NO never
				// appear in the result map.
				Document doc = searcher.doc(sdoc.doc);
				Map<String, Object> data = new HashMap<String, Object>();
				for (IndexableField field : doc.getFields()) {
					String name = field.name();
					String val = field.stringValue();

					HighlighterConfig config = null;

					// A field with a highlighter config is stored under config.getFieldName(),
					// with matched terms wrapped in the config's HTML start and end tags and cut
					// into fragments of the configured size. Other fields keep their own name and
					// raw string.
					if ((config = db.getHc_config().get(name)) != null) {
						SimpleHTMLFormatter simpleHTMLFormatter = new SimpleHTMLFormatter(
								config.getHtmlStart(), config.getHtmlEnd());
						Highlighter highlighter = new Highlighter(
								simpleHTMLFormatter, new QueryScorer(query));
						highlighter.setTextFragmenter(new SimpleFragmenter(
								config.getFragmenter()));

						String str = highlighter.getBestFragment(
								db.getAnalyzer(), name, val);
						// No query term in the text gives no fragment; the raw value is kept.
						data.put(config.getFieldName(), str != null ? str : val);
					} else {
						data.put(name, val);
					}
				}
				luceneSearchRes.getRes().add(data);
			}
		} catch (Exception e) {
			throw new LuceneExcetion("select lucene error!@" + db, e);
		} finally {
			try {
				// Releases the reference taken under the lock on every path, including after a
				// failed search.
				searcher.getIndexReader().decRef();
			} catch (IOException e) {
				throw new LuceneExcetion("select lucene error!@" + db, e);
			}
		}
		luceneSearchRes.setUse_time(System.currentTimeMillis() - startTime);
		return luceneSearchRes;
	}

	@Override
	public int update(List<LuceneData> data, LuceneDb db,
			Map<String, Object> condition) throws LuceneExcetion {
		// Clearing the highlighter configs keeps select from highlighting the hits it counts here.
		db.getHc_config().clear();
		// select strips the paging and sort keys from condition, so delete receives only search
		// fields. The default page of 20 does not cap the count, because total comes from
		// totalHits.
		LuceneSearchRes res = select(db, condition);
		if (res.getTotal() == 0)
			return 0;

		// Deletion and insertion each commit and rebuild the searcher on their own, so a failure
		// in insert leaves the deletion in place.
		delete(db, condition);
		insert(data, db);

		// Returns the number of documents matched before deletion, not the number inserted.
		return res.getTotal();
	}

	/**
	 * Key suffixes choose the clause type: "titleOR" becomes a SHOULD clause on title, "statusNO"
	 * a MUST_NOT clause on status, and any other key a MUST clause on itself. Only the raw suffix
	 * is checked, so a key such as "COLOR" is read as field "COL" with SHOULD.
	 */
	private List<SearchField> initSearchFields(Map<String, Object> condition) {

		List<SearchField> fields = new LinkedList<SearchField>();

		for (Entry<String, Object> e : condition.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();

			if (key.endsWith("OR")) {
				key = key.substring(0, key.length() - 2);
				fields.add(new SearchField(key, Occur.SHOULD, value));
				continue;
			}

			if (key.endsWith("NO")) {
				key = key.substring(0, key.length() - 2);
				fields.add(new SearchField(key, Occur.MUST_NOT, value));
				continue;
			}

			fields.add(new SearchField(key, Occur.MUST, value));
		}

		return fields;
	}

	/**
	 * Builds one Document per LuceneData and adds its fields in list order; nothing is written to
	 * the index here.
	 */
	private List<Document> initDocuments(List<LuceneData> datas)
			throws Exception {
		List<Document> docs = new LinkedList<Document>();
		for (LuceneData data : datas) {
			List<com.velvaria.db.core.LuceneData.Field> datas_f = data
					.getDatas();
			Document doc = new Document();
			for (com.velvaria.db.core.LuceneData.Field field : datas_f) {
				initFiled(field, field.getData(), doc);
			}

			docs.add(doc);
		}

		return docs;
	}

	/**
	 * Chooses the Lucene field type from the value's runtime class. Store follows the field's
	 * isStore flag and decides only whether the value can be read back from search hits.
	 */
	private void initFiled(com.velvaria.db.core.LuceneData.Field field,
			Object val, Document doc) throws Exception {
		Store store = field.isStore() ? Store.YES : Store.NO;

		// A File value is indexed by its text content, read through FileUtil, not by its path.
		if (val instanceof File) {
			String str = FileUtil
					.readFile2String(((File) val).getAbsolutePath());
			doc.add(new TextField(field.getName(), str, store));
			return;
		}

		if (val instanceof Integer) {
			doc.add(new IntField(field.getName(), (int) val, store));
			return;
		}

		if (val instanceof Double) {
			doc.add(new DoubleField(field.getName(), (Double) val, store));
			return;
		}

		if (val instanceof Float) {
			doc.add(new FloatField(field.getName(), (Float) val, store));
			return;
		}

		// A Boolean is indexed as a DoubleField holding 1 for true and 0 for false.
		if (val instanceof Boolean) {
			doc.add(new DoubleField(field.getName(), (Boolean) val ? 1 : 0,
					store));
			return;
		}

		// Any other value is indexed as analyzed text from toString. A null value throws
		// NullPointerException here, and createIndex wraps it in LuceneExcetion.
		doc.add(new TextField(field.getName(), val.toString(), store));
	}

	/**
	 * Drops a failed write's uncommitted changes and releases the index write lock.
	 */
	private static void rollback(IndexWriter writer, Exception cause) {
		// A failure during rollback is attached to the original exception as suppressed rather
		// than replacing it.
		try {
			if (writer != null)
				writer.rollback();
		} catch (IOException e) {
			cause.addSuppressed(e);
		}
	}

	/**
	 * One query clause: keyword is the field name, target is the value turned into query text with
	 * toString, and occur sets how the clause combines with the others.
	 */
	public static class SearchField {

		private String keyword;
		private Object target;
		private Occur occur;

		public SearchField(String keyword, Occur occur, Object target) {
			this.keyword = keyword;
			this.occur = occur;
			this.target = target;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public Occur getOccur() {
			return occur;
		}

		public void setOccur(Occur occur) {
			this.occur = occur;
		}

		public Object getTarget() {
			return target;
		}

		public void setTarget(Object target) {
			this.target = target;
		}

	}

	@Override
	public int buildIndex(LuceneDb db) throws LuceneExcetion {
		try {
			// A replaced searcher's reader closes once the searches still using it end.
			IndexReader reader = DirectoryReader.open(FSDirectory.open(db
					.getPathFile()));
			IndexSearcher old;
			// The swap is locked so that select never reads the map mid-update. The old reader is
			// released after the lock is left.
			synchronized (SEARCH_BASE) {
				old = SEARCH_BASE.put(db.getName(), new IndexSearcher(reader));
			}
			if (old != null)
				old.getIndexReader().decRef();
			// Returns 1 on success. If opening the reader fails, the error is wrapped in
			// LuceneExcetion and the cached searcher stays unchanged.
			return 1;
		} catch (Exception e) {
			throw new LuceneExcetion("create index error.", e);
		}
	}
}
