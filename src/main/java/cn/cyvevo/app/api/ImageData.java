/*
 * Plain data holder: a public list of inner image records, each made only of public string fields.
 */
package cn.cyvevo.app.api;

import java.util.List;

public class ImageData {
    public List<BaiduImage> data;

    public class BaiduImage {
        public String abs;
        public String date;
        public String desc;
        public String id;
        public String image_url;
        public String tag;
    }
}
