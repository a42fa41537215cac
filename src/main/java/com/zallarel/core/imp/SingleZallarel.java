package com.zallarel.core.imp;

import com.zallarel.core.Zallarel;
import com.zallarel.core.ZallarelCallBack;
import com.zallarel.core.ZallarelConfig;
import com.zallarel.core.ZallarelFactory;
import com.zallarel.core.ZallarelJob;
import com.zallarel.core.ZallarelRes;
import com.zallarel.core.WebSite;
import com.zallarel.core.exception.ZallarelException;
import com.zh.base.utils.StringUtil;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * @描述: 单本地的爬虫程序
 */
public class SingleZallarel implements Zallarel{
	
	/**
	 * (non-Javadoc)
	 * @see com.zallarel.core.Zallarel#zallarelSite(com.zallarel.core.ZallarelConfig)
	 */
	@Override
	public void zallarelSite(ZallarelConfig config) throws Exception {
		// The root job starts at depth 0 at the site's base path; its name records the configured
		// depth and base path.
		ZallarelJob job = new ZallarelJob();
		job.setJobName("default."+config.getDepth()+"."+config.getWebSite().getBasePath());
		job.setNowDepth(0);
		job.setUrl(config.getWebSite().getBasePath());
		job.setWebSite(config.getWebSite());
		// onStart and onOver bracket the whole recursive crawl, so onOver runs only after every
		// reachable link has been visited or skipped.
		config.getCallBack().onStart(config);
		start(config,job);
		config.getCallBack().onOver();
	}

	/**
	 * 
	 * @param config
	 * @param job
	 * @throws Exception 
	 */
	public void start(ZallarelConfig config, ZallarelJob job) throws Exception {
		// The stop flag is checked on entry and again before each child job, so a stop request
		// ends the crawl at the next link.
		if(config.isStop()){
			//停止
			return;
		}
		// Depth is compared with greater-than, so pages at exactly the configured depth are still
		// fetched; with depth 2 the levels 0, 1 and 2 are crawled.
		if(job.getNowDepth() > config.getDepth()){
			//当前深度大于配置的深度
			return;
		}
		if(StringUtil.isNullOrEmpty(job.getUrl())){
			//url地址为空
			return;
		}
		try {
			// The pause runs before every page fetch, and an interrupt during it is swallowed and
			// the fetch goes ahead.
			Thread.sleep(config.getWaiting_time());
		} catch (Exception e) {
		}
		ZallarelCallBack zallarelCallBack = config.getCallBack();
		if(zallarelCallBack == null){
			throw new ZallarelException("ZallarelCallBack cannot be null!");
		}
		Document doc = null;
		try {
			// Any failure while fetching or reading metadata goes to onError; if the fetch itself
			// failed, doc stays null and no links are followed.
			doc = ZallarelFactory.getContentParser().parseFromUrl(job.getUrl());
			// Links are made absolute against the page's own URL before the child links are read,
			// so each href passed to onZallarelBefore and to the child job is a full URL.
			ZallarelFactory.getUrlParser().parseAbsUrl(doc, new WebSite(job.getUrl()));
			ZallarelRes res = new ZallarelRes();
			res.setDocument(doc);
			res.setUrl(job.getUrl());
			res.setJob(job);
			WebSite site = job.getWebSite();
			site.setKw(doc.select("meta[name=keywords]").attr("content"));
			site.setDescription(doc.select("meta[name=description]").attr("content"));
			String content_type = doc.select("meta[http-equiv=Content-Type]").attr("content");
			// With content "text/html; charset=utf-8", everything after "charset=" gives "utf-8".
			if(String.valueOf(content_type).contains("charset=")){
				site.setCharset(content_type.substring(content_type.indexOf("charset=")+"charset=".length(), content_type.length()));
			}
			site.setTitle(doc.select("title").text());
			zallarelCallBack.onComplete(res);
		} catch (Exception e) {
			zallarelCallBack.onError(job, e);
		}
		if(doc != null){
			Elements elements = doc.select("a[href]");
			for (Element element : elements) {
				String url = element.attr("href");
				// The callback decides per link whether to follow it; the crawler itself keeps no
				// visited set, so repeated links are fetched again unless the callback rejects
				// them.
				if(zallarelCallBack.onZallarelBefore(url) == true){
					//允许开始采集
					if(!config.isStop()){
						ZallarelJob curJob = new ZallarelJob();
						// A child name extends its parent name with the new depth and the parent
						// URL.
						curJob.setJobName(job.getJobName()+"."+(job.getNowDepth()+1)+"."+job.getUrl());
						curJob.setNowDepth(job.getNowDepth()+1);
						curJob.setUrl(url);
						// Each child gets its own site with the config's base path, so the page data
						// read into it don't overwrite those of another page.
						curJob.setWebSite(new WebSite(config.getWebSite().getBasePath()));
						start(config, curJob);
					}
				}
			}
		}
	}
	
	
}
