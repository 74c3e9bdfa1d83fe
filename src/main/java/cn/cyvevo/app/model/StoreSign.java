/*
 * Store check-in model built from longitude and latitude; isSignedToday reports true only when
 * isSignToday equals 1.
 */
package cn.cyvevo.app.model;

/*
lat	double	当前的纬度 是
lng	double	当前的经度	是
 * */
public class StoreSign extends LBS {

    public String demomsg;
    public String store_name;
    public String name;
    private int isSignToday;
    public StoreSign(double lng, double lat) {
        super(lng, lat);
    }

    public boolean isSignedToday() {
        return isSignToday == 1;
    }

    @Override
    public String toString() {
        return "StoreSign [orgname=" + store_name + ", isSignToday=" + isSignToday + "]";
    }
}
