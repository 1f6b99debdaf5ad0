/*
 * Pairs one board square's on-screen FrameLayout with its TypeCell state, which starts as
 * CELL_ZERO until setType changes it; Rules reads only the type.
 */
package ru.brivivan.tavlei.game;

import android.widget.FrameLayout;

class Cell {
    private FrameLayout mView;
    private GameHelper.TypeCell mType = GameHelper.TypeCell.CELL_ZERO;


    public FrameLayout getView() {
        return mView;
    }

    public void setView(FrameLayout view) {
        mView = view;
    }

    public GameHelper.TypeCell getType() {
        return mType;
    }

    public void setType(GameHelper.TypeCell type) {
        mType = type;
    }
}
