/*
 * Compiles JavaScript snippets once per id through the javax.script engine named "javascript" and
 * evaluates them with caller-supplied attributes. initialize compiles and evaluates a shared
 * script into utilBindings, which each run installs as the global scope, so functions that script
 * defines are callable from every snippet. Each snippet is wrapped in an immediately invoked
 * function, so a top-level return yields the result, and it is cached in scriptMap together with
 * its text's hashCode. run(fileName, scripts) recompiles when that hash changes, while run(id)
 * only finds entries compiled earlier. The run and compile methods call initialize(false) first if
 * nothing has been set up yet.
 */
package com.server.script;

import java.io.Reader;
import java.io.StringReader;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

/**
 * js脚本执行引擎　js内置方法　可以以　. 的形式例如　系统定义了Now()方法　可以使用上下文对象.Now
 * 
 */
public class ServerScript {

	/**
	 * The engine held as a Compilable; it is replaced by every initialize call that does not
	 * return early, and the cast throws if the engine is not Compilable.
	 */
	private static Compilable compilable;
	/**
	 * Holds the shared script's top-level definitions; the same object is installed as
	 * GLOBAL_SCOPE of every evaluation context.
	 */
	private static Bindings utilBindings;

	/**
	 * Name/value pair that a run binds into ENGINE_SCOPE, where the script reads it as a variable
	 * of that name.
	 */
	public static class Attribute {
		private String name;
		private Object value;

		public Attribute(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * Cache entry pairing a compiled script with the hashCode of its source text; hashCode is
	 * overridden to return that value, which compiledScript compares against the new text's hash.
	 */
	private static class Scripts {
		private int hashCode;
		private CompiledScript compiledScript;

		public Scripts(String script, CompiledScript compiledScript) {
			this.hashCode = script.hashCode();
			this.compiledScript = compiledScript;
		}

		public int hashCode() {
			return this.hashCode;
		}

		public CompiledScript getCompiledScript() {
			return compiledScript;
		}
	}

	// 保存所有的脚本
	// key:id ,value:脚本内容的hashCode及编译后的脚本
	private static ConcurrentHashMap<String, Scripts> scriptMap;

	/**
	 * 执行脚本
	 * 
	 * @param id
	 *            脚本唯一标识
	 * @param attributes
	 *            上下文属性
	 * @return
	 * @throws Exception
	 */
	public static Object run(String id, Attribute... attributes)
			throws Exception {
		if (scriptMap == null)
			initialize(false);
		// Only scripts already compiled by compiledScript or run(fileName, scripts) are found; an
		// unknown id throws.
		Scripts cached = scriptMap.get(id);
		if (cached != null) {
			CompiledScript compiledScript = cached.getCompiledScript();
			// A fresh context per call keeps one run's attributes out of the next, while the
			// shared globals stay in utilBindings.
			ScriptContext scriptContext = new SimpleScriptContext();
			scriptContext.setBindings(utilBindings,
					ScriptContext.GLOBAL_SCOPE);
			for (Attribute attr : attributes) {
				// 创建入口方法上下文对象并将所有的属性传入
				scriptContext.setAttribute(attr.getName(), attr.getValue(),
						ScriptContext.ENGINE_SCOPE);
			}
			return compiledScript.eval(scriptContext);
		} else {
			throw new Exception("执行脚本错误，未找到脚本:" + id);
		}

	}

	/**
	 * Compiles and caches scripts under fileName unless an entry with the same source hash exists:
	 * a first call compiles, a repeat with identical text returns without compiling, and changed
	 * text removes the entry and recurses once so the compile branch runs. It always returns true;
	 * compile errors propagate as exceptions.
	 */
	public static boolean compiledScript(String fileName, String scripts)
			throws Exception {
		if (scriptMap == null)
			initialize(false);
		Scripts cached = scriptMap.get(fileName);
		CompiledScript compiledScript = null;
		if (cached == null) {
			compiledScript = compilable.compile(concat("(function(){", scripts,
					"\n})();"));
			scriptMap.put(fileName, new Scripts(scripts, compiledScript));
		} else if (cached.hashCode() != scripts.hashCode()) {// 如果脚本改变，重新编译
			remove(fileName);
			return compiledScript(fileName, scripts);
		}
		return true;
	}

	/**
	 * 执行脚本
	 * 
	 * @param fileName
	 *            脚本文件的名字
	 * @param scripts
	 *            执行脚本内容
	 * @param attributes
	 *            上下文属性
	 * @return
	 * @throws Exception
	 */
	public static Object run(String fileName, String scripts,
			Attribute... attributes) throws Exception {
		if (scriptMap == null)
			initialize(false);
		// Compiles or reuses the cached script; the get below relies on this having stored an
		// entry for fileName.
		compiledScript(fileName, scripts);
		Scripts cached = scriptMap.get(fileName);
		CompiledScript compiledScript = cached.getCompiledScript();
		ScriptContext scriptContext = new SimpleScriptContext();
		scriptContext.setBindings(utilBindings, ScriptContext.GLOBAL_SCOPE);
		for (Attribute attr : attributes) {
			// 创建入口方法上下文对象并将所有的属性传入
			scriptContext.setAttribute(attr.getName(), attr.getValue(),
					ScriptContext.ENGINE_SCOPE);
		}
		// Whatever the wrapped function returns is the result of the run.
		return compiledScript.eval(scriptContext);
	}

	/**
	 * 移除指定脚本
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public static void remove(String fileName) throws Exception {
		// Before any initialize there is nothing to remove.
		if (scriptMap == null)
			return;
		scriptMap.remove(fileName);
	}

	/**
	 * With clear false, an engine that is already set up is kept. With clear true, a new engine
	 * and global bindings are built from reader, while scriptMap and the entries compiled by the
	 * previous engine are kept.
	 */
	public static synchronized void initialize(boolean clear, Reader reader)
			throws Exception {
		if (!clear && scriptMap != null)// 已经初始化
			return;
		ScriptEngineManager emgr = new ScriptEngineManager();
		ScriptEngine engine = emgr.getEngineByName("javascript");

		compilable = (Compilable) engine;
		utilBindings = engine.createBindings();

		CompiledScript utilScript;
		try {
			utilScript = compilable.compile(reader);
		} finally {
			// The reader is closed even when compiling it fails.
			reader.close();
		}

		// Evaluating into utilBindings stores the shared script's top-level definitions there,
		// where each run's GLOBAL_SCOPE finds them.
		utilScript.eval(utilBindings);
		// Created only after the engine and bindings are set, and never recreated, so cached
		// scripts survive re-initialization.
		if (scriptMap == null)
			scriptMap = new ConcurrentHashMap<String, ServerScript.Scripts>();

	}

	/**
	 * Builds the default shared script, which assigns Java class names to script variables, for
	 * example "var Integer = java.lang.Integer;", then passes it to initialize(clear, reader).
	 */
	public static synchronized void initialize(boolean clear) throws Exception {
		StringBuffer buffer = new StringBuffer();
		buffer.append("var Integer = " + Integer.class.getName() + ";");
		buffer.append("var Double = " + Double.class.getName() + ";");
		buffer.append("var Float = " + Float.class.getName() + ";");
		buffer.append("var JavaDate = " + Date.class.getName() + ";");
		buffer.append("var StringBuffer = " + StringBuffer.class.getName()
				+ ";");
		
		initialize(clear,new StringReader(buffer.toString()));
	}

	/**
	 * Joins s and each of more in order; with no extra strings it returns s.
	 */
	public static String concat(String s, String... more) {
		StringBuilder buf = new StringBuilder(s);
		for (String st : more) {
			buf.append(st);
		}
		return buf.toString();
	}
}
