/*
 * Runs a 9x9 board game on Android. It keeps the logical board as a Cell grid indexed [x][y] and
 * two lists of Unit pieces: the defenders, led by one prince, and the attackers. Each piece's
 * ImageView is laid over a GridLayout inside that grid's parent FrameLayout. Callers construct it,
 * call setDisplayMetrics and setGrid, and only then call startGame, which builds the views and
 * fades the board in through timed MyHandler messages. A local move goes from cell clicks through
 * a selection state machine into startMove. A remote move enters through step. Both end in
 * endMoveChange and resultMove, which pass the board to Rules and forward captures, turn changes
 * and game over to OnMoveResult.
 */
package ru.brivivan.tavlei.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.util.GameUtils;
import ru.brivivan.tavlei.util.Logger;

public class GameHelper {

    /**
     * Side length of the board, and also the row width used to map (x, y) to a GridLayout child
     * index.
     */
    public static final int COUNT_SIDE_CELL = 9;
    private static final int COUNT_DEFENDERS = 9;
    private static final int COUNT_ATTACKERS = 16;
    /**
     * Durations in milliseconds: a move slides for 500, reveal waves are 400 apart, the game-over
     * callbacks wait 1500 (plus 700 after a prince fade), and captured pieces fade for 700.
     */
    private static final long ANIM_DURATION = 500;
    private static final long DELAY_ANIM_CELL = 400;
    private static final long DURATION_END_GAME = 1500;
    private static final long DURATION_DIE = 700;
    /**
     * Cell groups shown by the first four waves of the opening reveal, message codes 0 to 3.
     */
    private static final List<Point> POINTS1 = GameUtils.getListCell1();
    private static final List<Point> POINTS2 = GameUtils.getListCell2();
    private static final List<Point> POINTS3 = GameUtils.getListCell3();
    private static final List<Point> POINTS4 = GameUtils.getListCell4();
    private final Context mContext;
    private final Resources mResources;
    private List<Unit> mDefenders;
    private List<Unit> mAttakers;
    /**
     * Logical board indexed [x][y]. Move building, isHasStep and Rules all read the cell types, so
     * every move must update them together with the unit positions.
     */
    private Cell[][] mFields;
    private float mScale;
    private int mWidthField;
    /**
     * The pixel sizes below come from initMetrics, so they are zero until init runs.
     */
    private int mWidthCell;
    private int mWidthUnit;
    private int mPaddingUnit;
    private int mPaddingCell;
    /**
     * Unit selected or being moved. endMoveChange and the rules callbacks read it, so it must stay
     * set until the move's result arrives.
     */
    private Unit mCurUnit;
    /**
     * Targets built by buildingMoves for the selected unit. It is replaced on each new selection
     * and never emptied; isMove is reached only after a selection has built it.
     */
    private List<Point> mIsMoves;
    private GridLayout mGrid;
    private FrameLayout mFrameLayout;
    private Rules mRules;
    private OnMoveResult mOnMoveResult;
    /**
     * Click state machine: NONE accepts a selection, BEGIN has a unit selected, BUSY refuses
     * clicks with a toast, and END ignores them.
     */
    private StatusMotion mStatusMotion;
    /**
     * Side the local player controls. Only step reads it, to pick the opposing side's list for a
     * remote move.
     */
    private boolean mIsMeAttakers = true;
    /**
     * Side to move. getCellUnit, isHasStep and the OnMoveResult calls read it, and endMoveChange
     * flips it after every finished move.
     */
    private boolean mIsAttakerMotion = true;
    private DisplayMetrics mDisplayMetrics;
    /**
     * True on API level 15 and lower; moves and captures then skip their animations.
     */
    private boolean mIsNoAnim;
    private boolean mIsNetworkGame;
    /**
     * Finished moves of both sides, counted in resultMove and reported with the game result.
     */
    private int mCountStep;

    /**
     * Builds only the logical board and the pieces; no view exists until startGame calls init.
     */
    public GameHelper(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mIsNoAnim = true;
        }

        // initField must come first, because placing a unit writes into mFields.
        initField();
        initUnits();
    }

    public List<Unit> getAttakers() {
        return mAttakers;
    }

    public List<Unit> getDefenders() {
        return mDefenders;
    }

    private void initUnits() {

        mDefenders = new ArrayList<>(COUNT_DEFENDERS);
        mAttakers = new ArrayList<>(COUNT_ATTACKERS);

        // The prince starts at index 0 of mDefenders, and indexes 1 to 8 are plain defenders. All
        // defenders share one Drawable instance, and all attackers share another.
        mDefenders.add(new Unit(TypeUnit.UNIT_PRINCE, mResources.getDrawable(R.drawable.chip_prince)));
        Drawable drawable = mResources.getDrawable(R.drawable.chip_defenders);
        for (int i = 1; i < COUNT_DEFENDERS; i++) {
            mDefenders.add(new Unit(TypeUnit.UNIT_DEFENDERS, drawable));
        }

        drawable = mResources.getDrawable(R.drawable.chip_attakers);
        for (int i = 0; i < COUNT_ATTACKERS; i++) {
            mAttakers.add(new Unit(TypeUnit.UNIT_ATTAKERS, drawable));
        }

        // The prince starts on (4,4), which overwrites the throne's type with CELL_UNIT. The click
        // handler and step write CELL_THRONE back on every move.
        setDefenders(0, 4, 4);

        // Two defenders on each side of the prince, at distance one and two, form a cross.
        setDefenders(1, 4, 2);
        setDefenders(2, 4, 3);
        setDefenders(3, 6, 4);
        setDefenders(4, 5, 4);

        setDefenders(5, 4, 6);
        setDefenders(6, 4, 5);
        setDefenders(7, 2, 4);
        setDefenders(8, 3, 4);

        // Each edge gets a T of four attackers, for example (3,0), (4,0) and (5,0) on the top row
        // with (4,1) pointing inward.
        setAttakers(0, 3, 0);
        setAttakers(1, 4, 0);
        setAttakers(2, 5, 0);
        setAttakers(3, 4, 1);

        setAttakers(4, 8, 3);
        setAttakers(5, 8, 4);
        setAttakers(6, 8, 5);
        setAttakers(7, 7, 4);

        setAttakers(8, 3, 8);
        setAttakers(9, 4, 8);
        setAttakers(10, 5, 8);
        setAttakers(11, 4, 7);

        setAttakers(12, 0, 3);
        setAttakers(13, 0, 4);
        setAttakers(14, 0, 5);
        setAttakers(15, 1, 4);

    }

    /**
     * Records the position on the unit and marks its cell occupied; views are not touched here.
     */
    private void setDefenders(int pIndex, int pX, int pY) {
        mDefenders.get(pIndex).setPoint(new Point(pX, pY));
        mFields[pX][pY].setType(TypeCell.CELL_UNIT);
    }

    private void setAttakers(int pIndex, int pX, int pY) {
        mAttakers.get(pIndex).setPoint(new Point(pX, pY));
        mFields[pX][pY].setType(TypeCell.CELL_UNIT);
    }

    private void initField() {
        mFields = new Cell[COUNT_SIDE_CELL][COUNT_SIDE_CELL];

        for (int y = 0; y < COUNT_SIDE_CELL; y++) {
            for (int x = 0; x < COUNT_SIDE_CELL; x++) {
                mFields[x][y] = new Cell();
            }
        }

        // The four corners become exits and the centre becomes the throne. buildingMoves lets only
        // the prince enter them.
        mFields[0][0].setType(TypeCell.CELL_EXIT);
        mFields[0][8].setType(TypeCell.CELL_EXIT);
        mFields[8][0].setType(TypeCell.CELL_EXIT);
        mFields[8][8].setType(TypeCell.CELL_EXIT);
        mFields[4][4].setType(TypeCell.CELL_THRONE);
    }

    /**
     * Metrics come first because initCells and drawUnit size everything from them. Cells come
     * before units.
     */
    void init() {
        initMetrics();
        initCells();
        rankingUnits();
    }

    private void rankingUnits() {
        for (Unit unit : mDefenders) {
            drawUnit(unit);
        }
        for (Unit unit : mAttakers) {
            drawUnit(unit);
        }
    }

    private void drawUnit(Unit pUnit) {
        // Each call makes a fresh ImageView, so init must run only once per GameHelper.
        pUnit.setImageView(new ImageView(mContext));
        pUnit.getImageView().setImageDrawable(pUnit.getDrawable());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidthUnit, mWidthUnit);
        // Units are placed by margins with a pitch of mWidthUnit, which is one cell plus its two
        // margins, offset by one margin. With mWidthUnit 118 and mPaddingCell 4, a unit at (3, 0)
        // gets left 358 and top 4.
        params.topMargin = pUnit.getPoint().y * mWidthUnit + mPaddingCell;
        params.leftMargin = pUnit.getPoint().x * mWidthUnit + mPaddingCell;
        pUnit.getImageView().setLayoutParams(params);
        pUnit.getImageView().setPadding(mPaddingUnit, mPaddingUnit, mPaddingUnit, mPaddingUnit);
        // Hidden until reveal codes 5 and 6 fade the pieces in.
        pUnit.getImageView().setVisibility(View.GONE);
        Logger.debug("unit add " + pUnit + " " + pUnit.hashCode());
        mFrameLayout.addView(pUnit.getImageView());
    }

    private void initCells() {
        for (int y = 0; y < COUNT_SIDE_CELL; y++) {
            for (int x = 0; x < COUNT_SIDE_CELL; x++) {
                // Children are taken row by row, so (x, y) is child y * 9 + x; for example, (2, 1)
                // is child 11. The grid needs at least 81 FrameLayout children.
                mFields[x][y].setView((FrameLayout) mGrid.getChildAt(y * COUNT_SIDE_CELL + x));

                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) mFields[x][y].getView().getLayoutParams();

                params.width = mWidthCell;
                params.height = mWidthCell;
                params.setMargins(mPaddingCell, mPaddingCell, mPaddingCell, mPaddingCell);

                mFields[x][y].getView().setBackgroundResource(R.drawable.grid_item_background);
                // Each listener captures its own (x, y), so one handler serves all 81 cells.
                mFields[x][y].getView().setOnClickListener(onClick(x, y));
            }
        }

        // These backgrounds are set after the loop so that they replace the default one.
        mFields[4][4].getView().setBackgroundResource(R.drawable.grid_throne_background);
        mFields[0][0].getView().setBackgroundResource(R.drawable.grid_gate_background);
        mFields[0][8].getView().setBackgroundResource(R.drawable.grid_gate_background);
        mFields[8][0].getView().setBackgroundResource(R.drawable.grid_gate_background);
        mFields[8][8].getView().setBackgroundResource(R.drawable.grid_gate_background);

        // Reveal schedule: cell waves at 400, 800, 1200 and 1600 ms, defenders at 2000, attackers
        // at 2400 and endInit at 2800. Code 4 is never sent.
        MyHandler myHandler = new MyHandler(this);
        myHandler.sendEmptyMessageDelayed(0, DELAY_ANIM_CELL);
        myHandler.sendEmptyMessageDelayed(1, DELAY_ANIM_CELL * 2);
        myHandler.sendEmptyMessageDelayed(2, DELAY_ANIM_CELL * 3);
        myHandler.sendEmptyMessageDelayed(3, DELAY_ANIM_CELL * 4);
        myHandler.sendEmptyMessageDelayed(5, DELAY_ANIM_CELL * 5);
        myHandler.sendEmptyMessageDelayed(6, DELAY_ANIM_CELL * 6);

        myHandler.sendEmptyMessageDelayed(7, DELAY_ANIM_CELL * 7);

        // The throne fades in at once over 1200 ms, overlapping the first three waves.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(DELAY_ANIM_CELL * 3);
        mFields[4][4].getView().setVisibility(View.VISIBLE);
        mFields[4][4].getView().startAnimation(alphaAnimation);
    }

    /**
     * pWhat is the message code from MyHandler. One AlphaAnimation is shared by every view in a
     * group so that they fade in together.
     */
    private void reveal(int pWhat) {
        // Codes 0 to 3 show the cell groups, 5 shows the defenders, 6 the attackers, and 7 reports
        // the end of the reveal. Any other code only creates the animation.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(DELAY_ANIM_CELL);

        if (pWhat == 0) {
            for (Point point : POINTS1) {
                mFields[point.x][point.y].getView().setVisibility(View.VISIBLE);
                mFields[point.x][point.y].getView().startAnimation(alphaAnimation);
            }
        }
        if (pWhat == 1) {
            for (Point point : POINTS2) {
                mFields[point.x][point.y].getView().setVisibility(View.VISIBLE);
                mFields[point.x][point.y].getView().startAnimation(alphaAnimation);
            }
        }

        if (pWhat == 2) {
            for (Point point : POINTS3) {
                mFields[point.x][point.y].getView().setVisibility(View.VISIBLE);
                mFields[point.x][point.y].getView().startAnimation(alphaAnimation);
            }
        }

        if (pWhat == 3) {
            for (Point point : POINTS4) {
                mFields[point.x][point.y].getView().setVisibility(View.VISIBLE);
                mFields[point.x][point.y].getView().startAnimation(alphaAnimation);
            }
        }

        if (pWhat == 5) {
            for (Unit unit : mDefenders) {
                unit.getImageView().setVisibility(View.VISIBLE);
                unit.getImageView().startAnimation(alphaAnimation);
            }
        }
        if (pWhat == 6) {
            for (Unit unit : mAttakers) {
                unit.getImageView().setVisibility(View.VISIBLE);
                unit.getImageView().startAnimation(alphaAnimation);
            }
        }
        // startGame sets mOnMoveResult before init, so it is non-null by the time this code
        // arrives.
        if (pWhat == 7) {
            mOnMoveResult.endInit();
        }
    }

    /**
     * false makes clicks show the wait toast; true lets the player select a piece again.
     */
    public void enable(boolean pEnable) {
        mStatusMotion = pEnable ? StatusMotion.MOTION_NONE : StatusMotion.MOTION_BUSY;
    }

    /**
     * Applies a move made by the other side. It picks the unit at (xFrom, yFrom) from the list of
     * the side not played locally, then makes the same cell updates as a clicked move. A unit of
     * that side must stand on the source cell. The target is not checked against buildingMoves.
     */
    public void step(int xFrom, int yFrom, int xTo, int yTo) {
        mIsAttakerMotion = !mIsMeAttakers;

        mCurUnit = getCellUnit(xFrom, yFrom);
        // The activation set here is cleared right below, because mCurUnit stands on this same
        // cell.
        mFields[xFrom][yFrom].getView().setActivated(true);

        // первоначальное отжатие
        mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].getView().setActivated(false);
        // Throne and exit cells keep their type while occupied, so buildingMoves and isHasStep
        // still treat them as special cells.
        if (mFields[xTo][yTo].getType() != TypeCell.CELL_THRONE && mFields[xTo][yTo].getType() != TypeCell.CELL_EXIT) {
            mFields[xTo][yTo].setType(TypeCell.CELL_UNIT);
        }
        if (mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].getType() != TypeCell.CELL_THRONE && mFields[mCurUnit
                .getPoint().x][mCurUnit.getPoint().y].getType() != TypeCell.CELL_EXIT) {
            mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].setType(TypeCell.CELL_ZERO);
        }

        // Same restoration as in the click handler. The source check above sees CELL_UNIT on (4,4)
        // while the prince is still on its starting cell and clears it, so the throne type is put
        // back afterwards. The move starts last, as without animation the rules run at once.
        mFields[4][4].setType(TypeCell.CELL_THRONE);
        startMove(xTo, yTo);
    }

    /**
     * Resets turn state, announces the first turn with isFirst true, then builds the views. The
     * local side is taken to be the side that moves first.
     */
    public void startGame(boolean pIsNetworkGame, boolean pIsAttackerMove, OnMoveResult pOnMoveResult) {
        mStatusMotion = StatusMotion.MOTION_NONE;
        mIsNetworkGame = pIsNetworkGame;
        mIsAttakerMotion = pIsAttackerMove;
        mIsMeAttakers = pIsAttackerMove;
        mCurUnit = null;
        mCountStep = 0;
        mOnMoveResult = pOnMoveResult;
        // This runs before init, so the listener hears of the first turn before any board view
        // exists.
        mOnMoveResult.nextStep(mIsAttakerMotion, true);

        mRules = new Rules();
        init();
    }

    private View.OnClickListener onClick(final int x, final int y) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // BUSY covers both a disabled board and a move still sliding or waiting for its
                // rules result.
                if (mStatusMotion == StatusMotion.MOTION_BUSY) {
                    Toast.makeText(mContext, mContext.getString(R.string.step_other), Toast.LENGTH_SHORT).show();
                } else if (mStatusMotion == StatusMotion.MOTION_NONE) {
                    // getCellUnit searches only the side to move, so clicks on empty cells or
                    // enemy pieces leave the state unchanged.
                    Unit attTypeUnit = getCellUnit(x, y);
                    if (attTypeUnit != null) {
                        mFields[x][y].getView().setActivated(true);
                        buildingMoves(x, y, attTypeUnit.getType());
                        mStatusMotion = StatusMotion.MOTION_BEGIN;
                        mCurUnit = attTypeUnit;
                    }
                } else if (mStatusMotion == StatusMotion.MOTION_BEGIN) {
                    // Clicking the selected unit again cancels the selection and removes the
                    // highlights.
                    if (mCurUnit.getPoint().x == x && mCurUnit.getPoint().y == y) {
                        mFields[x][y].getView().setActivated(false);
                        mStatusMotion = StatusMotion.MOTION_NONE;
                        mCurUnit = null;
                        clearMoves();
                    } else if (isMove(x, y)) {
                        // BUSY is set first, so further clicks are refused during the slide until
                        // a rules callback sets the state back.
                        mStatusMotion = StatusMotion.MOTION_BUSY;
                        clearMoves();

                        // первоначальное отжатие
                        mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].getView().setActivated(false);

                        // The throne is restored before the checks below. Example: the prince
                        // moves from (4,4) to (4,1). (4,1) becomes CELL_UNIT, and the source check
                        // then sees CELL_THRONE, so the throne is not cleared to CELL_ZERO.
                        mFields[4][4].setType(TypeCell.CELL_THRONE);
                        if (mFields[x][y].getType() != TypeCell.CELL_THRONE && mFields[x][y].getType() != TypeCell
                                .CELL_EXIT) {
                            mFields[x][y].setType(TypeCell.CELL_UNIT);
                        }
                        if (mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].getType() != TypeCell.CELL_THRONE &&
                                mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].getType() != TypeCell.CELL_EXIT) {
                            mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].setType(TypeCell.CELL_ZERO);
                        }

                        startMove(x, y);
                    } else {
                        // A click on another piece of the side to move switches the selection. The
                        // type test accepts the same type, or any mix of defender and prince.
                        Unit attTypeUnit = getCellUnit(x, y);
                        if (attTypeUnit != null && (attTypeUnit.getType() == mCurUnit.getType() || (mCurUnit.getType
                                () == TypeUnit.UNIT_DEFENDERS || mCurUnit.getType() == TypeUnit.UNIT_PRINCE) && (
                                attTypeUnit.getType() == TypeUnit.UNIT_DEFENDERS || attTypeUnit.getType() ==
                                        TypeUnit.UNIT_PRINCE))) {
                            mFields[x][y].getView().setActivated(true);
                            mFields[mCurUnit.getPoint().x][mCurUnit.getPoint().y].getView().setActivated(false);
                            clearMoves();
                            buildingMoves(x, y, attTypeUnit.getType());
                            mStatusMotion = StatusMotion.MOTION_BEGIN;
                            mCurUnit = attTypeUnit;
                        }
                    }
                } else if (mStatusMotion == StatusMotion.MOTION_END) {

                }

            }
        };
    }

    private void startMove(final int pX, final int pY) {
        // If nothing is selected, the unit at the target cell is used instead.
        if (mCurUnit == null) {
            mCurUnit = getCellUnit(pX, pY);
        }
        if (mCurUnit != null) {

            // Reported with the source coordinates, because the unit's point changes only later,
            // in endMoveChange.
            mOnMoveResult.step(mIsAttakerMotion, mCurUnit.getPoint().x, mCurUnit.getPoint().y, pX, pY);

            final float startX;
            final float finishX;
            // Moves run along one line, so one axis stays at zero. The other axis slides from the
            // view's current getX or getY, which includes the layout margin, to pX or pY times
            // mWidthUnit.
            if (mCurUnit.getPoint().x == pX) {
                startX = finishX = 0;
            } else {
                startX = 0;
                finishX = pX * mWidthUnit - mCurUnit.getImageView().getX();
            }

            final float startY;
            final float finishY;
            if (mCurUnit.getPoint().y == pY) {
                startY = finishY = 0;
            } else {
                startY = 0;
                finishY = pY * mWidthUnit - mCurUnit.getImageView().getY();
            }

            // Without animation the whole move, including the rules callbacks, finishes before
            // this call returns.
            if (mIsNoAnim) {
                endMoveChange(pX, pY);
            } else {
                TranslateAnimation animation = new TranslateAnimation(startX, finishX, startY, finishY);
                animation.setDuration(ANIM_DURATION);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Without fillAfter the view snaps back when the slide ends; endMoveChange then
                // moves its layout to the final cell.
                animation.setFillEnabled(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation pAnimation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation pAnimation) {
                        endMoveChange(pX, pY);
                    }

                    @Override
                    public void onAnimationRepeat(Animation pAnimation) {

                    }
                });
                mCurUnit.getImageView().startAnimation(animation);
            }
        }
    }

    private void endMoveChange(int pX, int pY) {
        // The logical position is set here, after the slide, so Rules and later moves see the unit
        // on its new cell.
        mCurUnit.setPoint(new Point(pX, pY));
        // после анимации надо поставить на окончательно
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mCurUnit.getImageView().getLayoutParams();
        params.topMargin = pY * mWidthUnit + mPaddingCell;
        params.leftMargin = pX * mWidthUnit + mPaddingCell;
        mCurUnit.getImageView().setLayoutParams(params);

        // Flipped before resultMove, so the callbacks below see the side that moves next.
        mIsAttakerMotion = !mIsAttakerMotion;
        resultMove();
    }

    private void resultMove() {
        // Counted before the rules run, so the final move is included in the count sent with
        // endGame.
        mCountStep++;
        //анализ итога хода
        mRules.rule(mFields, mAttakers, mDefenders, mCurUnit.getPoint(), mCurUnit.getType(), new Rules.OnRulesResult() {
            // Holds the latest capture fade. It is replaced for each captured point and cleared in
            // removeView.
            AlphaAnimation mAnimation;

            @Override
            public void nextStep() {
                // isHasStep checks the side that now moves. If that side has no move, the side
                // that just moved wins after 1500 ms, reported as !mIsAttakerMotion with
                // isLastMove true.
                if (isHasStep()) {
                    mStatusMotion = StatusMotion.MOTION_NONE;
                    mOnMoveResult.nextStep(mIsAttakerMotion, false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStatusMotion = StatusMotion.MOTION_END;
                            mOnMoveResult.endGame(!mIsAttakerMotion, false, mCountStep, true);
                        }
                    }, DURATION_END_GAME);
                }
            }

            @Override
            public void endGame(final boolean isWinAttakers, final boolean isPrinceOnThrone) {
                Logger.debug("endGame: ");

                // если победили нападающие, то принц погибнет
                if (isWinAttakers) {
                    // The prince fades to 30% opacity and, with fillAfter, stays that way.
                    AlphaAnimation animation = new AlphaAnimation(1, 0.3f);
                    animation.setDuration(DURATION_DIE);
                    animation.setFillAfter(true);

                    ImageView imageView = null;
                    // Looks up the prince by type instead of by index, since captures remove units
                    // from this list.
                    for (Unit u : mDefenders) {
                        if (u.getType() == TypeUnit.UNIT_PRINCE)
                            imageView = u.getImageView();
                    }
                    if (imageView != null)
                        imageView.startAnimation(animation);
                }

                // Waits 2200 ms, so the 700 ms prince fade finishes well before the result is
                // reported.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStatusMotion = StatusMotion.MOTION_END;

                        mOnMoveResult.endGame(isWinAttakers, isPrinceOnThrone, mCountStep, false);
                    }
                }, DURATION_END_GAME + DURATION_DIE);

            }

            @Override
            public void capture(boolean isAttakers, List<Point> pPoints) {
                // Unlocks the board at once; the fades below run without blocking input.
                mStatusMotion = StatusMotion.MOTION_NONE;
                for (Point point : pPoints) {
                    Unit unit = null;
                    // isAttakers picks the list that holds the captured pieces. Each match is
                    // removed from its list at once, so Rules and isHasStep no longer see it.
                    Iterator<Unit> iterator = isAttakers ? mAttakers.iterator() : mDefenders.iterator();
                    while (iterator.hasNext()) {
                        Unit u = iterator.next();
                        Logger.debug("unit: " + u + " " + u.getImageView());
                        if (u.getPoint().x == point.x && u.getPoint().y == point.y) {
                            unit = u;
                            iterator.remove();
                        }
                    }
                    Logger.debug("unit1 " + unit + " " + (unit != null ? unit.getImageView() : null));
                    while (iterator.hasNext()) {

                        Unit u = iterator.next();
                        Logger.debug("unit: " + u + " " + u.getImageView());
                    }

                    // The cell is freed at once, even though the view keeps fading for 700 ms.
                    mFields[point.x][point.y].setType(TypeCell.CELL_ZERO);

                    mAnimation = new AlphaAnimation(1, 0);
                    mAnimation.setDuration(DURATION_DIE);
                    mAnimation.setFillAfter(true);
                    final Unit capturedUnit = unit;
                    Logger.debug("unit2 " + capturedUnit + " " + (capturedUnit != null ? capturedUnit.getImageView() : null));
                    // Without animation the view is removed after the same 700 ms the fade would
                    // take.
                    if (mIsNoAnim) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (capturedUnit != null)
                                    removeView(capturedUnit);
                            }
                        }, DURATION_DIE);
                    } else {

                        mAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation pAnimation) {
                                Logger.debug("onAnimationStart " + pAnimation);
                            }

                            @Override
                            public void onAnimationEnd(Animation pAnimation) {
                                if (capturedUnit != null) {
                                    removeView(capturedUnit);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation pAnimation) {
                                Logger.debug("onAnimationRepeat " + pAnimation);
                            }
                        });
                        // If no unit stands on the point, only the cell is cleared.
                        if (capturedUnit != null)
                            capturedUnit.getImageView().startAnimation(mAnimation);
                    }
                }

                // Sent once, after all points are handled, together with the side that moves next.
                mOnMoveResult.capture(isAttakers, mIsAttakerMotion);

            }

            // Detaches the view from the FrameLayout and drops the unit's reference to it.
            private void removeView(Unit finalUnit) {

                mFrameLayout.removeView(finalUnit.getImageView());
                finalUnit.setImageView(null);
                mAnimation = null;
            }
        });
    }

    /**
     * Reports whether the side to move has any legal move. Moves slide in straight lines, so a
     * unit can move only if an orthogonal neighbour is free, and only the four neighbours are
     * checked. The prince may also step onto throne or exit cells. At the start the prince at
     * (4,4) is boxed in, but the outer defenders have free neighbours, so the result is true.
     */
    private boolean isHasStep() {
        if (mIsAttakerMotion) {
            for (Unit unit : mAttakers) {
                int x = unit.getPoint().x;
                int y = unit.getPoint().y;

                if (x - 1 >= 0 && mFields[x - 1][y].getType() == TypeCell.CELL_ZERO) return true;
                if (x + 1 < COUNT_SIDE_CELL && mFields[x + 1][y].getType() == TypeCell.CELL_ZERO) return true;
                if (y - 1 >= 0 && mFields[x][y - 1].getType() == TypeCell.CELL_ZERO) return true;
                if (y + 1 < COUNT_SIDE_CELL && mFields[x][y + 1].getType() == TypeCell.CELL_ZERO) return true;
            }
        } else {
            for (Unit unit : mDefenders) {
                int x = unit.getPoint().x;
                int y = unit.getPoint().y;

                if (unit.getType() == TypeUnit.UNIT_PRINCE) {
                    if (x - 1 >= 0 && (mFields[x - 1][y].getType() == TypeCell.CELL_ZERO || mFields[x - 1][y]
                            .getType() == TypeCell.CELL_THRONE || mFields[x - 1][y].getType() == TypeCell
                            .CELL_EXIT)) return true;
                    if (x + 1 < COUNT_SIDE_CELL && (mFields[x + 1][y].getType() == TypeCell.CELL_ZERO || mFields[x +
                            1][y].getType() == TypeCell.CELL_THRONE || mFields[x + 1][y].getType() == TypeCell
                            .CELL_EXIT)) return true;
                    if (y - 1 >= 0 && (mFields[x][y - 1].getType() == TypeCell.CELL_ZERO || mFields[x][y - 1]
                            .getType() == TypeCell.CELL_THRONE || mFields[x][y - 1].getType() == TypeCell
                            .CELL_EXIT)) return true;
                    if (y + 1 < COUNT_SIDE_CELL && (mFields[x][y + 1].getType() == TypeCell.CELL_ZERO || mFields[x][y +
                            1].getType() == TypeCell.CELL_THRONE || mFields[x][y + 1].getType() == TypeCell
                            .CELL_EXIT)) return true;

                } else {
                    if (x - 1 >= 0 && mFields[x - 1][y].getType() == TypeCell.CELL_ZERO) return true;
                    if (x + 1 < COUNT_SIDE_CELL && mFields[x + 1][y].getType() == TypeCell.CELL_ZERO) return true;
                    if (y - 1 >= 0 && mFields[x][y - 1].getType() == TypeCell.CELL_ZERO) return true;
                    if (y + 1 < COUNT_SIDE_CELL && mFields[x][y + 1].getType() == TypeCell.CELL_ZERO) return true;
                }
            }
        }
        return false;
    }

    private boolean isMove(int pX, int pY) {

        // Linear search; there are at most 16 targets on a 9x9 board.
        for (Point point : mIsMoves) {
            if (point.x == pX && point.y == pY) return true;
        }

        return false;
    }

    private void clearMoves() {
        for (Point point : mIsMoves) {
            // Throne and exit cells are never tinted by buildingMoves, so their special
            // backgrounds stay as they are.
            if (mFields[point.x][point.y].getType() != TypeCell.CELL_THRONE && mFields[point.x][point.y].getType() !=
                    TypeCell.CELL_EXIT)
                mFields[point.x][point.y].getView().setBackgroundResource(R.drawable.grid_item_background);
        }
    }

    @Nullable
    private Unit getCellUnit(int pX, int pY) {
        if (mIsAttakerMotion) {
            for (Unit unit : mAttakers) {
                if (unit.getPoint().x == pX && unit.getPoint().y == pY) {
                    return unit;
                }
            }
        } else {
            for (Unit unit : mDefenders) {
                if (unit.getPoint().x == pX && unit.getPoint().y == pY) {
                    return unit;
                }
            }
        }
        return null;
    }

    private void buildingMoves(int pX, int pY, TypeUnit pTypeUnit) {
        int resColorMove = R.drawable.grid_item_background_move;
        // The targets are still built and checked; only their tint is removed.
        if (mIsNetworkGame) {
            resColorMove = R.drawable.grid_item_background; //в сетевой игре ходы не подсвечиваются
        }

        mIsMoves = new ArrayList<>();
        // Each of the four rays walks outward and stops at the first cell the unit may not enter.
        // Empty cells are added and tinted. The prince may also land on throne or exit cells,
        // which are added without a tint and do not stop the ray, so the prince can pass over the
        // throne. At the start the attacker at (4,1) gets (5,1) to (8,1) and (3,1) to (0,1), eight
        // cells, since (4,2) and (4,0) are occupied.
        for (int x = pX + 1; x < COUNT_SIDE_CELL; x++) {
            if (mFields[x][pY].getType() == TypeCell.CELL_ZERO) {
                mIsMoves.add(new Point(x, pY));
                mFields[x][pY].getView().setBackgroundResource(resColorMove);
            } else if (pTypeUnit == TypeUnit.UNIT_PRINCE && (mFields[x][pY].getType() == TypeCell.CELL_THRONE ||
                    mFields[x][pY].getType() == TypeCell.CELL_EXIT)) {
                mIsMoves.add(new Point(x, pY));
            } else break;
        }
        for (int x = pX - 1; x >= 0; x--) {
            if (mFields[x][pY].getType() == TypeCell.CELL_ZERO) {
                mIsMoves.add(new Point(x, pY));
                mFields[x][pY].getView().setBackgroundResource(resColorMove);
            } else if (pTypeUnit == TypeUnit.UNIT_PRINCE && (mFields[x][pY].getType() == TypeCell.CELL_THRONE ||
                    mFields[x][pY].getType() == TypeCell.CELL_EXIT)) {
                mIsMoves.add(new Point(x, pY));
            } else break;
        }
        for (int y = pY + 1; y < COUNT_SIDE_CELL; y++) {
            if (mFields[pX][y].getType() == TypeCell.CELL_ZERO) {
                mIsMoves.add(new Point(pX, y));
                mFields[pX][y].getView().setBackgroundResource(resColorMove);
            } else if (pTypeUnit == TypeUnit.UNIT_PRINCE && (mFields[pX][y].getType() == TypeCell.CELL_THRONE ||
                    mFields[pX][y].getType() == TypeCell.CELL_EXIT)) {
                mIsMoves.add(new Point(pX, y));
            } else break;
        }
        for (int y = pY - 1; y >= 0; y--) {
            if (mFields[pX][y].getType() == TypeCell.CELL_ZERO) {
                mIsMoves.add(new Point(pX, y));
                mFields[pX][y].getView().setBackgroundResource(resColorMove);
            } else if (pTypeUnit == TypeUnit.UNIT_PRINCE && (mFields[pX][y].getType() == TypeCell.CELL_THRONE ||
                    mFields[pX][y].getType() == TypeCell.CELL_EXIT)) {
                mIsMoves.add(new Point(pX, y));
            } else break;
        }
    }

    /**
     * With scaledDensity 2 and widthPixels 1080: mPaddingCell is 4, mWidthField 1064, mWidthCell
     * 1064 / 9 - 8 = 110, mWidthUnit 118 and mPaddingUnit 16. mWidthUnit equals a cell plus its
     * two margins, so units follow the grid's pitch.
     */
    private void initMetrics() {
        mScale = mDisplayMetrics.scaledDensity;
        mPaddingCell = (int) (2 * mScale);
        mWidthField = (int) (mDisplayMetrics.widthPixels - 8 * mScale);
        mWidthCell = (mWidthField / COUNT_SIDE_CELL) - (mPaddingCell * 2);
        mWidthUnit = mWidthCell + (mPaddingCell * 2);
        mPaddingUnit = (int) (8 * mScale);
    }

    /**
     * The grid's parent must be a FrameLayout, because the unit views are added to it on top of
     * the grid.
     */
    public void setGrid(GridLayout g) {
        mGrid = g;
        mFrameLayout = (FrameLayout) mGrid.getParent();
    }

    /**
     * Must be called before startGame, since initMetrics reads these metrics.
     */
    public void setDisplayMetrics(DisplayMetrics pDisplayMetrics) {
        mDisplayMetrics = pDisplayMetrics;
    }

    /**
     * step announces every move with its source and target, capture follows removals, nextStep
     * announces each turn, endGame arrives once, and endInit marks the end of the reveal.
     */
    public interface OnMoveResult {
        void capture(boolean pIsAttakers, boolean pIsNextAttacker);

        void nextStep(boolean pIsAttack, boolean isFirst);

        void endGame(boolean isWinAttackers, boolean isPrinceOnThrone, int pCountStep, boolean isLastMove);

        void endInit();

        void step(boolean isAttakers, int pStartX, int pStartY, int pFinishX, int pFinishY);
    }

    /**
     * CELL_UNIT marks an occupied cell. Once moves begin, throne and exit keep their own type even
     * while the prince stands on them.
     */
    public enum TypeCell {
        CELL_ZERO, CELL_UNIT, CELL_THRONE, CELL_EXIT
    }

    public enum TypeUnit {
        UNIT_PRINCE, UNIT_DEFENDERS, UNIT_ATTAKERS
    }

    private enum StatusMotion {
        MOTION_BEGIN, MOTION_END, MOTION_BUSY, MOTION_NONE
    }

    /**
     * Holds GameHelper through a weak reference, so the delayed reveal messages, pending for up to
     * 2.8 s, do not keep it alive.
     */
    static class MyHandler extends Handler {
        final WeakReference<GameHelper> mGameHelper;

        MyHandler(GameHelper gameHelper) {
            mGameHelper = new WeakReference<>(gameHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GameHelper gameHelper = mGameHelper.get();
            // If GameHelper has already been collected, the message is dropped.
            if (gameHelper != null) {
                gameHelper.reveal(msg.what);
            }
        }
    }
}
