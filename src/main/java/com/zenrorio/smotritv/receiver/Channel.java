/*
 * Describes one receiver channel: its list name and list id, number, name, SNT, and streaming and
 * radio flags, exposed only through getters. It implements Parcelable through writeToParcel and a
 * private Parcel constructor that reads the fields back in the same order. equals compares all
 * seven fields, so whole lists and maps of channels can be compared.
 */
package com.zenrorio.smotritv.receiver;

import com.zenrorio.phoenix.stb.receiver.SNT;
import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
	
	private String _listName = "";
	private String _name = "";
	private int _number;
	private String _listId = "";
	private SNT _snt = null;
	private boolean _streamingEnable = false;
	private boolean _radio = false;
	
	public Channel() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the private Parcel constructor exactly: list name, number,
		// name, list id, SNT, then the two booleans as 1/0 ints. Reordering either side swaps
		// values on read.
		dest.writeString(_listName);
		dest.writeInt(_number);
		dest.writeString(_name);
		dest.writeString(_listId);
		dest.writeParcelable(_snt, flags);
		dest.writeInt(_streamingEnable?1:0);
		dest.writeInt(_radio?1:0);
	}
	
	public static final Parcelable.Creator<Channel> CREATOR = new Creator<Channel>() {
		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
		
		@Override
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}
	};
	
	private Channel(Parcel src) {
		_listName = src.readString();
		_number = src.readInt();
		_name = src.readString();
		_listId = src.readString();
		// SNT's class loader is passed so readParcelable can instantiate the SNT type when
		// unparcelling.
		_snt = src.readParcelable(SNT.class.getClassLoader());
		_streamingEnable = (src.readInt() == 1);
		_radio = (src.readInt() == 1);
	}

	/**
	 * Copy constructor. The strings are shared because they are immutable, while a non-null SNT is
	 * duplicated through its own copy constructor, so the copy holds a distinct SNT object.
	 */
	public Channel(Channel ch) {
		_listName = ch._listName;
		_number = ch._number;
		_name = ch._name;
		_listId = ch._listId;
		if ( ch._snt != null ) {
			_snt = new SNT(ch._snt);
		}
		_streamingEnable = ch._streamingEnable;
		_radio = ch._radio;
	}

	public Channel(String listId, int number) {
		_listId = listId;
		_number = number;
	}

	/**
	 * Leaves the list id empty and SNT null. The repository uses this form with an empty name as a
	 * not-found placeholder.
	 */
	public Channel(final String list, final String name, final int number) {
		_listName = list;
		_number = number;
		_name = name;
	}
	
	public Channel(final String listName, final String listID, final String name, final int number, final int s, final int n, final int t, final boolean streamingEnable, final boolean IsRadio) {
		_listName = listName;
		_name = name;
		_number = number;
		_listId = listID;
		_snt = new SNT(s, n, t);
		_streamingEnable = streamingEnable;
		_radio = IsRadio;
	}
	
	public String GetListId() {
		return _listId;
	}
	
	public String GetList() {
		return _listName;
	}
	
	public int GetNumber() {
		return _number;
	}
	
	public String GetName() {
		return _name;
	}
	
	public boolean isStreamingEnable() {
		return _streamingEnable;
	}
	
	public boolean isRadio() {
		return _radio;
	}
  
	public SNT getSNT() {
		return _snt;
	}
	
	@Override
	public boolean equals(Object o) {

		if ( this == o ) {

			return true;
		
		} else {
			if ( !(o instanceof Channel) ) {

				return false;
			
			} else {

				Channel ch = (Channel) o;
				
				boolean result = _number == ch._number
					&& _listName.equals(ch._listName)
					&& _name.equals(ch._name)
					&& _listId.equals(ch._listId)
					&& ( _snt != null ? _snt.equals(ch._snt) : ch._snt == null)
					&& _streamingEnable == ch._streamingEnable
					&& _radio == ch._radio;
				
				return result;
			}
		}
	}
	
	/**
	 * Combines the fields with the usual 31 multiplier. The list id is left out, which still keeps
	 * equal channels hashing equally.
	 */
	@Override
	public int hashCode() {

		int res = _listName.hashCode();
		res = 31 * res + _number;
		res = 31 * res + _name.hashCode();
		res = 31 * res + ( _snt == null ? 0 : _snt.hashCode() );
		res = 31 * res + ( _streamingEnable ? 1 : 0 );
		res = 31 * res + ( _radio ? 1 : 0 );

		return res;
	}
	
	@Override
	public String toString() {
		return "name: " + _name + ", list: " + _listId + ", number: " + _number + ", snt: " + _snt;
	}
}
