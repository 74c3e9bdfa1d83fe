/*
 * Result subclass carrying description strings and an image count; toString reports the count and
 * error fields.
 */
package cn.cyvevo.app.model;

public class SummaryCfg extends Result {

    public static String TAG = SummaryCfg.class.getSimpleName();
    
    public String[] desc;

    public int imgcount;

    @Override
    public String toString() {
        return "TicketCfg [imgcount=" + imgcount + ", errMsg=" + errMsg + ", errCode=" + errCode + "]";
    }
}
