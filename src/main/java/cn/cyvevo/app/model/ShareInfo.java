/*
 * Holds share content as lists of candidate titles and two kinds of descriptions, plus an image
 * and the allowed role ids. getDetail draws random indexes and packs the chosen title, the cddesc
 * text and both description indexes into a ShareInfoDetail. pgdesc text is not copied, only its
 * index. isMatchRole checks whether a role id appears in role.
 */
package cn.cyvevo.app.model;

import cn.cyvevo.app.utils.MyLog;

import java.text.MessageFormat;
import java.util.List;
import java.util.Random;

/*
分享信息
img	string	图片url
cdtitle	[]string	分享的title, 数组
cddesc	[]string	分享的内容, 数组
pgdesc	[]string	分享的内容, 数组
role	[]int	角色类型, 数组
 */
public class ShareInfo extends Result {
    public final static String TAG = ShareInfo.class.getSimpleName();
    
    public String img;
    public List<String> cdtitle;
    public List<String> pgdesc;
    public List<String> cddesc;
    public List<String> role;


    public boolean isMatchRole(int roleId) {
        // role holds strings, so the int id is converted before the lookup; a null list never
        // matches.
        return role != null && role.contains(String.valueOf(roleId));
    }

    private void print(String tag, int size, int index) {
        MyLog.d(TAG, MessageFormat.format("{0}:size:{1},index:{2}", tag, size, index));
    }

    public ShareInfoDetail getDetail() {
        ShareInfoDetail result = new ShareInfoDetail(img);
        int cdtitleSize = 0;
        int cddescSize = 0;
        int pgdescSize = 0;

        // -1 means nothing was picked, and it stays in the result when a list is null or empty.
        int cdtitleIndex = -1;
        int cddescIndex = -1;
        int pgIndex = -1;

        Random random = new Random();


        if (cdtitle != null && !cdtitle.isEmpty()) {
            cdtitleSize = cdtitle.size();
        }
        if (cddesc != null && !cddesc.isEmpty()) {
            cddescSize = cddesc.size();
        }
        if (pgdesc != null && !pgdesc.isEmpty()) {
            pgdescSize = pgdesc.size();
        }

        if (cdtitleSize > 0) {
            cdtitleIndex = random.nextInt(cdtitleSize);
            // When all three sizes are equal, one index is shared so entries at the same position
            // stay paired; with sizes 3,3,3 and a draw of 1, item 1 is used everywhere.
            if (cdtitleSize == cddescSize && cddescSize == pgdescSize) {
                cddescIndex = cdtitleIndex;
                pgIndex = cdtitleIndex;
            } else if (cddescSize > 0) {
                cddescIndex = random.nextInt(cddescSize);
                pgIndex = pgdescSize > 0 ? random.nextInt(pgdescSize) : -1;
            }
        }

        if (cdtitleIndex != -1) {
            result.title = cdtitle.get(cdtitleIndex);
        }

        if (cddescIndex != -1) {
            result.desc = cddesc.get(cddescIndex);
        }

        result.cdIndex = cddescIndex;
        // Only the index of pgdesc is returned, so callers must look up that text themselves.
        result.pgIndex = pgIndex;

        print("name", cdtitleSize, cdtitleIndex);
        print("cddesc", cddescSize, cddescIndex);
        print("pgdesc", pgdescSize, pgIndex);

        return result;
    }

    public static class ShareInfoDetail {
        public String img;
        public String title;
        public String desc;
        public int cdIndex;
        public int pgIndex;

        public ShareInfoDetail(String img) {
            this.img = img;
        }

        @Override
        public String toString() {
            return "ShareInfoDetail [img=" + img + ", name=" + title + ", desc="
                    + desc + ", cdIndex=" + cdIndex + ", pgIndex=" + pgIndex
                    + "]";
        }
    }
}
