/*
 * Carries one feed entry as strings plus up- and down-vote counts, with plain accessors and
 * Android Parcelable support so an entry can be passed between components. Only part of the state
 * is parcelled: writeToParcel sends the image list, thirteen strings and the two counts, and the
 * Parcel constructor reads them back in that same order. Fields outside that set, such as
 * sharelink, date, hashtag, hasvoted, isfeatured and iswinner, are null in the copy rebuilt from a
 * parcel.
 */
package com.sylenia.signatureselfies;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListViewData implements Parcelable {

	/**
	 * Package-private, so code in the same package can read them directly; only thirteen of these
	 * strings go into a parcel and the rest exist only in the original object.
	 */
	String description, userprofilepic, id, fburl, fbdesc, fbtitle, fbmsg,
			imagepath, sharelink, sharefb, sharetw, date, emailtwi,
			birthdatetwi, usernametwi, twiid, isfeatured, iswinner, hashtag,
			timestamp, delflag, twmsg, userid, username, hasvoted;
	/**
	 * Vote counts; writeToParcel writes them after every string, and the Parcel constructor reads
	 * them back in that position.
	 */
	int upvotes, downvotes;
	/**
	 * Starts as an empty list rather than null because the Parcel constructor fills this existing
	 * list in place with readStringList.
	 */
	List<String> multipleImages = new ArrayList<String>();

	public ListViewData() {
	}

	/**
	 * Rebuilds an entry by reading in exactly the order writeToParcel writes: list, thirteen
	 * strings, two ints. If one side adds, drops or moves a field, every later value shifts; for
	 * example, if writeToParcel stopped writing userprofilepic, this constructor would put fburl's
	 * text into userprofilepic, and each field after it would be off by one.
	 */
	public ListViewData(Parcel in) {
		in.readStringList(multipleImages);
		this.id = in.readString();
		this.imagepath = in.readString();
		this.userid = in.readString();
		this.username = in.readString();
		this.description = in.readString();
		this.userprofilepic = in.readString();
		this.fburl = in.readString();
		this.timestamp = in.readString();
		this.fbmsg = in.readString();
		this.fbtitle = in.readString();
		this.fbdesc = in.readString();
		this.twmsg = in.readString();
		this.delflag = in.readString();
		this.upvotes = in.readInt();
		this.downvotes = in.readInt();

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setimagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getimagepath() {
		return imagepath;
	}

	public void setsharelink(String sharelink) {
		this.sharelink = sharelink;
	}

	public String getsharelink() {
		return sharelink;
	}

	public void setsharefb(String sharefb) {
		this.sharefb = sharefb;
	}

	public String getsharefb() {
		return sharefb;
	}

	public void setsharetw(String sharetw) {
		this.sharetw = sharetw;
	}

	public String getsharetw() {
		return sharetw;
	}

	public void setdate(String date) {
		this.date = date;
	}

	public String getdate() {
		return date;
	}

	public String getuseremailtwi() {
		return emailtwi;
	}

	/**
	 * The accessor pair is named useremailtwi but stores into the emailtwi field.
	 */
	public void setuseremailtwi(String useremailtwi) {
		this.emailtwi = useremailtwi;
	}

	public String getuserbirthdatetwi() {
		return birthdatetwi;
	}

	public void setuserbirthdatetwi(String birthdatetwi) {
		this.birthdatetwi = birthdatetwi;
	}

	public String getusernametwi() {
		return usernametwi;
	}

	public void setusernametwi(String usernametwi) {
		this.usernametwi = usernametwi;
	}

	public String getuserid() {
		return userid;
	}

	public void setuserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Returns the internal list itself, so changes the caller makes appear in this entry and in
	 * any later parcel.
	 */
	public List<String> getMultipleImages() {
		return multipleImages;
	}

	/**
	 * Keeps the given reference without copying, so the caller and this entry share one list.
	 */
	public void setMultipleImages(List<String> multipleImages) {
		this.multipleImages = multipleImages;
	}

	public String getusername() {
		return username;
	}

	public void setusername(String username) {
		this.username = username;
	}

	public String gettwiid() {
		return twiid;
	}

	public void settwiid(String twiid) {
		this.twiid = twiid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getuserprofilepic() {
		return userprofilepic;
	}

	public void setuserprofilepic(String userprofilepic) {
		this.userprofilepic = userprofilepic;
	}

	public int getupvotes() {
		return upvotes;
	}

	public void setupvotes(int upvotes) {
		this.upvotes = upvotes;
	}

	public String gethasvoted() {
		return hasvoted;
	}

	public void sethasvoted(String hasvoted) {
		this.hasvoted = hasvoted;
	}

	public int getdownvotes() {
		return downvotes;
	}

	public void setdownvotes(int downvotes) {
		this.downvotes = downvotes;
	}

	public String getisfeatured() {
		return isfeatured;
	}

	public void setisfeatured(String isfeatured) {
		this.isfeatured = isfeatured;
	}

	public String getiswinner() {
		return iswinner;
	}

	public void setiswinner(String iswinner) {
		this.iswinner = iswinner;
	}

	public String gethashtag() {
		return hashtag;
	}

	public void sethashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	public String getfburl() {
		return fburl;
	}

	public void setfburl(String fburl) {
		this.fburl = fburl;
	}

	public String gettimestamp() {
		return timestamp;
	}

	public void settimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getfbmsg() {
		return fbmsg;
	}

	public void setfbmsg(String fbmsg) {
		this.fbmsg = fbmsg;
	}

	public String getfbtitle() {
		return fbtitle;
	}

	public void setfbtitle(String fbtitle) {
		this.fbtitle = fbtitle;
	}

	public String getdelflag() {
		return delflag;
	}

	public void setdelflag(String delflag) {
		this.delflag = delflag;
	}

	public String gettwmsg() {
		return twmsg;
	}

	public void settwmsg(String twmsg) {
		this.twmsg = twmsg;
	}
	
	
	public String getfbdesc() {
		return fbdesc;
	}

	public void setfbdesc(String fbdesc) {
		this.fbdesc = fbdesc;
	}

	/**
	 * Android finds this static field by name to rebuild entries. createFromParcel delegates to
	 * the Parcel constructor, and newArray only allocates; both print a trace line to standard
	 * error.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ListViewData[] newArray(int size) {
			System.err.println("length of array");
			return new ListViewData[size];
		}

		@Override
		public ListViewData createFromParcel(Parcel source) {
			System.err.println("create from parcel");
			return new ListViewData(source);
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		System.err.println("write to parcel");
		// The image list goes first, matching the first read in the Parcel constructor.
		dest.writeStringList(multipleImages);
		dest.writeString(id);
		dest.writeString(imagepath);
		dest.writeString(userid);
		dest.writeString(username);
		dest.writeString(description);
		dest.writeString(userprofilepic);
		dest.writeString(fburl);
		dest.writeString(timestamp);
		dest.writeString(fbmsg);
		dest.writeString(fbtitle);
		dest.writeString(fbdesc);
		dest.writeString(twmsg);
		dest.writeString(delflag);
		dest.writeInt(upvotes);
		dest.writeInt(downvotes);
	}
}
