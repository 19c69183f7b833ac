/*
 * Holds one news feed within a category: keys, display text, links, a three-state enabled flag,
 * ordering and counters. Equality and hashing use only the category key and the feed key, so
 * instances sharing that pair are interchangeable in sets and maps. Serialization is hand-written:
 * writeObject and readObject exchange a fixed sequence of primitives headed by serialVersionUID,
 * including the lazily cached lowercase transliterated title.
 */
package ru.dormelor.bestru.data.category;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import ru.dormelor.bestru.utill.TranslitUtil;

public class FeedElement implements Serializable {
	
	private static final long serialVersionUID = 4858003814854066036L;

	public String mFeedKey;
	public String mCategoryKey;
	public boolean mIsStream;
	public String mTitle;
	public String mDescription;
	public String mSrcLink;
	public Enabled mEnabled = Enabled.FALSE;
	public String mImgUrl;
	public boolean defaultEnabled;

	private int mPosition;
	public int mCount = 0;
	private long mLastUpdate;
	private int mDefaultPosition;
	private int mFollowerCount = 0;

    private String mTranslitTitleLowercase;
    
    /**
     * The int value is what gets serialized; LAST_TRUE is a separate state and does not count as
     * enabled.
     */
    public enum Enabled {

        FALSE(0), TRUE(1), LAST_TRUE(2);
        int value;

        Enabled(int value) {
            this.value = value;
        }

        public boolean isEnabled(){
            return 1 == value;
        }

        /**
         * Inverse of value: 0, 1 and 2 map to FALSE, TRUE and LAST_TRUE, and any other number,
         * such as 3, yields null.
         */
        public static final Enabled getEnabled(int val){
            Enabled res =null;
            switch (val){
                case 0:
                    res = FALSE;
                break;
                case 1:
                    res = TRUE;
                break;
                case 2:
                    res = LAST_TRUE;
                break;
            }
            return res;
        }
    }

	public FeedElement(String category_key, String key, boolean is_stream, String title,
                       String description, String src_link, Enabled enabled,
                       boolean default_enabled, String img_url, int count, int  position,
					   int follower_count, long last_update) {
		mCategoryKey = category_key;
		mFeedKey = key;
		mIsStream = is_stream;
		mTitle = title;
		mDescription = description;
		mSrcLink = src_link;
		mEnabled = enabled;
        defaultEnabled = default_enabled;
		mImgUrl = img_url;
		mCount = count;
		mPosition = position;
        mFollowerCount = follower_count;
        mLastUpdate = last_update;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

    public void setLastUpdate(long mLastUpdate) {
        this.mLastUpdate = mLastUpdate;
    }

    public String getParentKey() {
		return mCategoryKey;
	}

	public String getKey() {
		return mFeedKey;
	}

	public boolean isStream() {
		return mIsStream;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	
	/**
	 * Computed on the first call by lowercasing the title with Locale.US and transliterating it
	 * with TranslitUtil, then cached, so later edits to the public mTitle are not reflected;
	 * mTitle must be non-null on that first call.
	 */
	public String getTranslitTitleLowercase() {
        if(mTranslitTitleLowercase == null){
            mTranslitTitleLowercase = TranslitUtil.translitCyrilicToLatin(mTitle.toLowerCase(Locale.US));
        }
        return mTranslitTitleLowercase;
    }
	public String getDescription() {
		return mDescription;
	}

	public String getSrcLink() {
		return mSrcLink;
	}

    public Enabled getEnabled() {
        return mEnabled;
    }

	public void setEnabled(Enabled enabled){
		mEnabled = enabled;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	public int getDefaultPosition() {
		return mDefaultPosition;
	}

    public long getLastUpdate() {
        return mLastUpdate;
    }
    public int getFollowerCount() {
        return mFollowerCount;
    }
	/**
	 * Uses only the two keys, matching equals; with both keys null the result is 31 * (31 * 1 + 0)
	 * + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCategoryKey == null) ? 0 : mCategoryKey.hashCode());
		result = prime * result + ((mFeedKey == null) ? 0 : mFeedKey.hashCode());
		return result;
	}

	/**
	 * Title, state and counters are ignored; a null key matches only a null key, and subclasses
	 * pass the instanceof check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof FeedElement)) {
			return false;
		}
		FeedElement other = (FeedElement) obj;
		if (mCategoryKey == null) {
			if (other.mCategoryKey != null) {
				return false;
			}

		}
		else
			if (!mCategoryKey.equals(other.mCategoryKey)) {
				return false;
			}
		if (mFeedKey == null) {
			if (other.mFeedKey != null) {
				return false;
			}
		}
		else
			if (!mFeedKey.equals(other.mFeedKey)) {
				return false;
			}
		return true;
	}

	/**
	 * readObject reads these values back in exactly this order, so both methods must change
	 * together. writeUTF rejects null, so the feed key, category key, title and description must
	 * be set and mEnabled must be non-null, while null image and source links are written as empty
	 * strings.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(serialVersionUID);
		out.writeUTF(mFeedKey);
		out.writeBoolean(mIsStream);
		out.writeUTF(mCategoryKey);
		out.writeUTF(mTitle);
		out.writeUTF(mDescription);
		out.writeUTF(getTranslitTitleLowercase());
		out.writeBoolean(defaultEnabled);
        out.writeInt(mEnabled.value);
		out.writeUTF(mImgUrl==null? "" : mImgUrl);
        out.writeLong(mLastUpdate);
		out.writeInt(mPosition);
		out.writeInt(mFollowerCount);
		out.writeUTF(mSrcLink==null? "" : mSrcLink);
		out.writeInt(mCount);
	}

	/**
	 * A leading long other than serialVersionUID is rejected with IOException. Links stored as
	 * empty come back as empty strings, not null, and an unknown enabled int leaves mEnabled null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		long id = in.readLong();
		if (id != serialVersionUID) {
			throw new IOException("id " + id + " does not equal serialVersionUID " + serialVersionUID);
		}
		mFeedKey = in.readUTF();
		mIsStream = in.readBoolean();
		mCategoryKey = in.readUTF();
		mTitle = in.readUTF();
		mDescription = in.readUTF();
		mTranslitTitleLowercase = in.readUTF();
		defaultEnabled = in.readBoolean();
		mEnabled = Enabled.getEnabled(in.readInt());
		mImgUrl = in.readUTF();
        mLastUpdate = in.readLong();
		mPosition = in.readInt();
		mFollowerCount = in.readInt();
		mSrcLink = in.readUTF();
		mCount = in.readInt();
	}

}
