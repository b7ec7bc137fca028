/*
 * Carries one packet's header and body bytes, with their lengths, a type and a read counter,
 * across binder calls as a Parcelable. writeToParcel and the Parcel constructor must agree field
 * for field. Both handle four ints in a fixed order, then the header array if present, then the
 * body array if present. getReceive() is not a plain getter, because it counts each call.
 */
package com.yx.network.tcp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @ClassName: USDKYxMessage
 * @Description:协议数据 包
 */
public class USDKYxMessage implements Parcelable{

	private byte headbyte[] = null;
	private byte bodybyte[] = null;
	
	private int headLength;
	private int bodyLength;
	private int packetType;
	/**
	 * Parcelled with the other ints, so the look count survives a trip across the binder.
	 */
	private int receive = 0;
	
	/**
	 * Separate from packetType and not written to the parcel, so it is lost when the message
	 * crosses a binder.
	 */
	public int packType = 0;


	public USDKYxMessage(byte[] headbyte, byte[] bodybyte, byte[] requestCode,
						 int headLength, int bodyLength, int packType){
		this.headbyte = headbyte;
		this.bodybyte = bodybyte;
		this.headLength = headLength;
		this.bodyLength = bodyLength;
	}
	public USDKYxMessage(byte[] headbyte, byte[] bodybyte,
			int headLength, int bodyLength){
		this.headbyte = headbyte;
		this.bodybyte = bodybyte;
		this.headLength = headLength;
		this.bodyLength = bodyLength;
	}
	
	/**
	 * Leaves both arrays null and both lengths zero, which parcels as four ints only.
	 */
	public USDKYxMessage() {}

	public byte[] getHeadbyte() {
		return headbyte;
	}

	public void setHeadbyte(byte[] headbyte) {
		this.headbyte = headbyte;
	}
	public byte[] getBodybyte() {
		return bodybyte;
	}
	public void setBodybyte(byte[] bodybyte) {
		this.bodybyte = bodybyte;
	}
	public int getHeadLength() {
		return headLength;
	}
	public void setHeadLength(int headLength) {
		this.headLength = headLength;
	}
	public int getBodyLength() {
		return bodyLength;
	}
	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}
	
	public int getPacketType() {
		return packetType;
	}
	public void setPacketType(int packetType) {
		this.packetType = packetType;
	}
	
	/**
	 * Increments before returning, so the first call gives 1 and every call changes state;
	 * getYxMessage uses this to cap requeues.
	 */
	public int getReceive() {
		return ++receive;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.headLength);
		dest.writeInt(this.bodyLength);
		dest.writeInt(this.packetType);
		dest.writeInt(this.receive);
		// Null arrays are left out, and the reader decides by headLength and bodyLength.
		// headLength must therefore be 0 exactly when headbyte is null, and likewise for the body,
		// or a following array lands in the wrong field.
		if(this.headbyte != null)
			dest.writeByteArray(this.headbyte);
		if(this.bodybyte != null)
			dest.writeByteArray(this.bodybyte);
	}
	public USDKYxMessage(Parcel s) {
		this.headLength = s.readInt();
		this.bodyLength = s.readInt();
		this.packetType = s.readInt();
		this.receive = s.readInt();
		// Arrays are allocated at the written lengths. For example, headLength 12 with a 12-byte
		// header and bodyLength 0 reads the header and leaves the body null. Each stored length
		// must match its array's real size.
		if (headLength > 0) {
			if (headbyte == null) {
				headbyte = new byte[headLength];
			}
			s.readByteArray(headbyte);
		}
		if (bodyLength > 0) {
			if (bodybyte == null) {
				bodybyte = new byte[bodyLength];
			}
			s.readByteArray(bodybyte);
		}
	}
	/**
	 * Android uses this to rebuild messages from parcels, including those returned by
	 * getYxMessage.
	 */
	public static final Parcelable.Creator<USDKYxMessage> CREATOR = new Parcelable.Creator<USDKYxMessage>() {
		@Override
		public USDKYxMessage createFromParcel(Parcel in) {
			return new USDKYxMessage(in);
		}
		@Override
		public USDKYxMessage[] newArray(int size) {
			return new USDKYxMessage[size];
		}
	};
	public byte[] getPacketByte() {
		return null;
	}
}
