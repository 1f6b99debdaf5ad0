/*
 * Models a game piece: its board cell, its type, and the drawable and image view that show it.
 * Only the cell and the type go through a Parcel, so a restored copy has a null drawable and image
 * view until they are set again.
 */
package ru.brivivan.tavlei.game;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public class Unit implements Parcelable {
    private Point mPoint = new Point();
    private GameHelper.TypeUnit mType;
    private Drawable mDrawable;
    private ImageView mImageView;

    /**
     * Reads the fields in the same order writeToParcel writes them. A value of -1 stands for a
     * null type, and any other value is an ordinal of TypeUnit.
     */
    private Unit(Parcel in) {
        mPoint = in.readParcelable(Point.class.getClassLoader());
        int tmpMType = in.readInt();
        mType = tmpMType == -1 ? null : GameHelper.TypeUnit.values()[tmpMType];
    }

    Unit(GameHelper.TypeUnit type, Drawable drawable) {
        mType = type;
        mDrawable = drawable;
    }

    public GameHelper.TypeUnit getType() {
        return mType;
    }

    public void setType(GameHelper.TypeUnit type) {
        mType = type;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageView(@Nullable ImageView imageView) {
        this.mImageView = imageView;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public Point getPoint() {
        return mPoint;
    }

    public void setPoint(Point point) {
        this.mPoint = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPoint, 0);
        // The type is stored by ordinal, so reordering the TypeUnit constants changes what already
        // parceled units decode to.
        dest.writeInt(mType == null ? -1 : mType.ordinal());
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
