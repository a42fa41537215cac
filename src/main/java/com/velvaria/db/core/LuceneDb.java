/*
 * Describes one Lucene index: its name, its directory, the analyzer used with it and per-field
 * highlighting settings held in the nested HighlighterConfig. The analyzer is created lazily as an
 * IKAnalyzer on first request unless one was set. Highlight configs are kept in a map keyed by
 * their indexed field.
 */
package com.velvaria.db.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * 索引库: 名称, 索引目录, 分词器(默认IKAnalyzer), 按索引字段保存的高亮配置
 */
public class LuceneDb {
	private String name;
	private String indexPath;
	private Analyzer analyzer;
	private Map<String, HighlighterConfig> hc_config = new HashMap<String, HighlighterConfig>();

	public LuceneDb(String name, String indexPath) {
		this.name = name;
		this.indexPath = indexPath;
	}

	public String getName() {
		return name;
	}

	/**
	 * 索引目录
	 */
	public File getPathFile() {
		// A new File is built on each call from the stored string, so a relative indexPath
		// resolves against the working directory.
		return new File(indexPath);
	}

	/**
	 * 未设置时使用IKAnalyzer
	 */
	public Analyzer getAnalyzer() {
		// Once created, the same analyzer is returned on later calls until setAnalyzer replaces
		// it; setting null brings the IKAnalyzer default back on the next call.
		if (analyzer == null) {
			analyzer = new IKAnalyzer();
		}
		return analyzer;
	}

	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}

	/**
	 * 高亮配置,key为索引字段
	 */
	public Map<String, HighlighterConfig> getHc_config() {
		return hc_config;
	}

	public void addHc_config(HighlighterConfig config) {
		// The key is the config's indexed field, so adding a second config for the same field
		// replaces the first one.
		hc_config.put(config.field, config);
	}

	@Override
	public String toString() {
		// This prints the absolute index directory, for example articles(/data/idx/articles) for a
		// relative path resolved from /data.
		return name + "(" + getPathFile().getAbsolutePath() + ")";
	}

	/**
	 * 高亮配置
	 */
	public static class HighlighterConfig {
		private String field;// 索引字段
		private String htmlStart;
		private String htmlEnd;
		private String fieldName;// 输出字段名,null时使用索引字段名
		private int fragmenter;// 片段长度

		public HighlighterConfig(String field, String htmlStart, String htmlEnd, String fieldName, int fragmenter) {
			this.field = field;
			this.htmlStart = htmlStart;
			this.htmlEnd = htmlEnd;
			this.fieldName = fieldName;
			this.fragmenter = fragmenter;
		}

		public String getHtmlStart() {
			return htmlStart;
		}

		public String getHtmlEnd() {
			return htmlEnd;
		}

		public String getFieldName() {
			// With field content and fieldName null, this returns content; a non-null fieldName
			// renames the output.
			return fieldName == null ? field : fieldName;
		}

		public int getFragmenter() {
			return fragmenter;
		}
	}
}
