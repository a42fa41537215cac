/*
 * Runs one crawl from the command line. It fills a ZallarelConfig with a start site, depth,
 * waiting time and an anonymous callback, then passes that config to the crawler returned by
 * ZallarelFactory. All settings are applied before zallarelSite receives the config. Any exception
 * thrown by the crawl is printed as a stack trace instead of being rethrown.
 */
package test;

import com.zallarel.core.ZallarelCallBack;
import com.zallarel.core.ZallarelConfig;
import com.zallarel.core.ZallarelFactory;
import com.zallarel.core.ZallarelJob;
import com.zallarel.core.ZallarelRes;
import com.zallarel.core.WebSite;
import com.zh.base.utils.ClassUtil;

public class Test {


    public static void main(String[] args) {
        ZallarelConfig config = new ZallarelConfig();

        config.setWebSite(new WebSite("http://www.crawl-target.example/"));
        config.setDepth(1);
        config.setWaiting_time(1000L);

        // Callbacks only print progress, and onZallarelBefore returns true so every URL found is
        // crawled.
        config.setCallBack(new ZallarelCallBack() {
            @Override
            public void onStart(ZallarelConfig configt) {
                System.out.println("抓取:" + configt.getWebSite().getBasePath() + "开始");
            }

            @Override
            public void onOver() {
                System.out.println("抓取完成!");
            }

            @Override
            public void onError(ZallarelJob job, Throwable t) {
                // Only the job's URL is printed here; the Throwable is not shown.
                System.out.println("抓取失败:" + job.getUrl());
            }

            @Override
            public boolean onZallarelBefore(String url) {


                return true;
            }

            @Override
            public void onComplete(ZallarelRes res) {

                // Prints the finished job's site through ClassUtil.toString, not the response
                // content.
                System.out.println("抓取完成:" + ClassUtil.toString(res.getJob().getWebSite()));
            }
        });


        try {
            // The doubled semicolon is an empty statement and has no effect.
            ZallarelFactory.getZallarel().zallarelSite(config);;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
