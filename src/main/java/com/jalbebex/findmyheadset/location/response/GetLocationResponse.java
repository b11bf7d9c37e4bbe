package com.jalbebex.findmyheadset.location.response;

import android.location.Location;
import android.os.Parcel;

import com.jalbebex.findmyheadset.utilities.communicator.Response;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GetLocationResponse implements Response {
	public static final String RESPONSE_TYPE = "getLocationResponse";

	private int mResponseId;
	/**
	 * Location is not Serializable, so writeObject and readObject carry it.
	 */
	private transient Location mLocation; // Not Serializable, so it is
											// saved by custom code

	@SuppressWarnings("unused")
	private GetLocationResponse() {

	}

	public GetLocationResponse(int requestID, Location pLocation) {
		mResponseId = requestID;
		// The id is stored before this check, yet construction still fails on a null location.
		if(pLocation == null) {
			throw new UnsupportedOperationException("Location must not be null!");
		}
		mLocation = pLocation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalbebex.findmyheadset.utilities.communicator.Response#getResponseId
	 * ()
	 */
	@Override
	public int getResponseId() {
		return mResponseId;
	}

	/* (non-Javadoc)
	 * @see com.jalbebex.findmyheadset.utilities.communicator.Response#setResponseId(int)
	 */
	@Override
	public void setResponseId(int pResponseId) {
		mResponseId = pResponseId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalbebex.findmyheadset.utilities.communicator.Response#getResponseType
	 * ()
	 */
	@Override
	public String getResponseType() {
		return RESPONSE_TYPE;
	}

	public Location getLocation() {
		return mLocation;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		/* Serializable conversion of the Location class */
		Parcel locationParcel = Parcel.obtain();
		locationParcel.writeValue(mLocation);
		byte[] byteArray = locationParcel.marshall();
		int locationSize = byteArray.length;

		/* Save the actual location data */
		oos.defaultWriteObject();
		// The length prefix comes after the default fields. readObject relies on this exact order
		// to size its buffer.
		oos.writeInt(locationSize);
		oos.write(locationParcel.marshall());
		locationParcel.recycle();
	}

	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {
		/* Read the length of the location data */
		ois.defaultReadObject();
		// Reads in the same order as writeObject: default fields, length, then the parcel bytes.
		int locationSize = ois.readInt();

		/* Read the location data */
		Parcel locationParcel = Parcel.obtain();
		byte[] byteArray = new byte[locationSize];
		ois.readFully(byteArray, 0, locationSize);
		locationParcel.unmarshall(byteArray, 0, locationSize);

		/* Read the parcelable location data back into Location class */
		locationParcel.setDataPosition(0);
		mLocation = (Location) locationParcel.readValue(getClass()
				.getClassLoader());
		locationParcel.recycle();
	}

}
