/*
 * Collects the details a user submits for verification: type, licence name and number, phone,
 * print time and an optional photo. getParams builds the multipart upload. It starts from
 * ExpData's parameters, adds the current location from LocationHelper and this object's fields,
 * and attaches the photo downsampled. Parceling carries every field except the photo File.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.api.MultipartRequestParams;
import cn.cyvevo.app.utils.BitmapUtils;
import cn.cyvevo.app.utils.LocationHelper;

import java.io.File;
import java.io.IOException;

/**
 * 认证的基本信息
 * 
 */

public class BeginnerDetail extends Result implements Parcelable {
	public static final String TAG = BeginnerDetail.class.getSimpleName();
	public static final String EXTRA_TYPE = "type";
	/**
	 * Lower-case name of a Type constant, for example "ticket" for Type.TICKET.
	 */
	public String type;
	public String media_id;
	public double longitude;
	public double latitude;
	public String licence_name;
	public String licence_num;
	public String phone;
	public long printtime;
	public File photo;

	public static enum Type {
		LICENCE, TICKET, CARD;
	}

	public BeginnerDetail(Type type, String licenceName, String licenceNo, String phone, long paytime, File photo) {
		this.type = type.name().toLowerCase();
		this.licence_name = licenceName;
		this.licence_num = licenceNo;
		this.phone = phone;
		this.printtime = paytime;
		this.photo = photo;
	}

	/**
	 * ExpData's parameters are added first and this object's keys after them. An IOException from
	 * reading the photo goes to the caller.
	 */
	public MultipartRequestParams getParams(Context ctx, ExpData expData) throws IOException {
		MultipartRequestParams params = new MultipartRequestParams();
		params.putAll(expData.getParams(ctx));
		// Always sent as the constant "0", whatever the media_id field holds.
		params.put("media_id", "0");
		// Location is read fresh from LocationHelper, not from this object's latitude and
		// longitude fields.
		LBS lbs = LocationHelper.get(ctx).getLBS();
		params.put("latitude", String.valueOf(lbs.latitude));
		params.put("longitude", String.valueOf(lbs.longitude));
		params.put("licence_name", licence_name);
		params.put("licence_num", licence_num);
		params.put("phone", phone);
		// Sent under the key constant defined in TicketDetail.
		params.put(TicketDetail.EXTRA_PRINTTIME, String.valueOf(printtime));

		if (photo != null) {
			// The upload name is the current millisecond count followed by ".jpg".
			String fileName = System.currentTimeMillis() + ".jpg";
			// The file goes through BitmapUtils.getBitmapInSample with 512 rather than being sent
			// as raw bytes.
			params.put("photo", BitmapUtils.getBitmapInSample(photo, 512), fileName, "image/jpeg");
		}
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// photo is not written, so a copy restored from a Parcel has photo null and its getParams
		// sends no photo part.
		dest.writeString(type);
		dest.writeString(media_id);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(licence_name);
		dest.writeString(licence_num);
		dest.writeString(phone);
		dest.writeLong(printtime);

	}

	public static final Parcelable.Creator<BeginnerDetail> CREATOR = new Parcelable.Creator<BeginnerDetail>() {
		public BeginnerDetail createFromParcel(Parcel in) {
			return new BeginnerDetail(in);
		}

		public BeginnerDetail[] newArray(int size) {
			return new BeginnerDetail[size];
		}
	};

	/**
	 * Read order must match writeToParcel exactly.
	 */
	private BeginnerDetail(Parcel in) {
		this.type = in.readString();
		this.media_id = in.readString();
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();
		this.licence_name = in.readString();
		this.licence_num = in.readString();
		this.phone = in.readString();
		this.printtime = in.readLong();
	}
}
