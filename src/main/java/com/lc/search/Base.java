/*
 * Holds one IKAnalyzer shared by index building and query parsing.
 */
package com.lc.search;

import org.apache.lucene.analysis.Analyzer;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class Base {
	public final static Analyzer analyzer=new IKAnalyzer();
}
