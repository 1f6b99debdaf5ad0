/*
 * Works out what one completed move causes and reports exactly one outcome through OnRulesResult:
 * a prince escape, a prince capture, a list of captured pieces, or nothing. rule() branches on the
 * mover's type and calls isRuleUnitCaptured, which tries every capture pattern and collects the
 * victims in mPointCaptureList. The patterns are straight-line sandwiches, pinning against a
 * corner, pinning against the throne, and surrounding the prince on or beside the throne. The
 * helpers set mIsCapturedPrince as a side effect, so rule() clears it before each evaluation. Who
 * owns a square comes from scanning the unit lists with getTypeUnit; the Cell grid is consulted
 * only for whether a square holds a unit.
 */
package ru.brivivan.tavlei.game;

import android.graphics.Point;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class Rules {

    /**
     * Set when the latest evaluation captured the prince by any pattern. In the attackers branch,
     * rule() reads it to choose endGame over capture.
     */
    private boolean mIsCapturedPrince;
    /**
     * Victim squares found by the latest evaluation, in the order the patterns are checked. A new
     * list is allocated on each rule() call, so a list already handed to capture() is not changed
     * by later calls.
     */
    private List<Point> mPointCaptureList;
    /**
     * Unlike mIsCapturedPrince, this is not cleared at the start of rule(). Apart from the setter,
     * only the four on-throne surround patterns set it, and rule() passes it to endGame and clears
     * it right after. So a true value lingers only when it came from setCapturedPrinceOnThrone.
     */
    private boolean mIsCapturedPrinceOnThrone;

    /**
     * True only for the four corner squares; other edge squares do not count, e.g. (0,4) returns
     * false.
     */
    private static boolean isRulePrinceToExit(Point pointCurUnit) {



        return (pointCurUnit.x == 0 && pointCurUnit.y == 0) ||
                (pointCurUnit.x == 8 && pointCurUnit.y == 8) ||
                (pointCurUnit.x == 0 && pointCurUnit.y == 8) ||
                (pointCurUnit.x == 8 && pointCurUnit.y == 0);
    }

    /**
     * Call this after the mover is already placed at pointCurUnit, because the patterns read the
     * current field and unit lists and treat pointCurUnit as the mover's occupied square. Each
     * call ends in exactly one callback: endGame, capture or nextStep.
     */
    public void rule(Cell[][] field, List<Unit> attakers, List<Unit> defenders, Point pointCurUnit,
                     GameHelper.TypeUnit typeCurUnit, OnRulesResult onRulesResult) {

        // Reset on every call. The helpers only ever add points and set the prince flag to true,
        // so values left over from the previous move would otherwise carry into this one.
        mPointCaptureList = new ArrayList<>();
        mIsCapturedPrince = false;

        switch (typeCurUnit){

            case UNIT_PRINCE:
                // Escape is tested before captures, so a prince reaching a corner ends the game
                // even if the same move would also capture.
                if(isRulePrinceToExit(pointCurUnit)) {
                    // побеждают защитники - королю удалось сбежать
                    onRulesResult.endGame(false, mIsCapturedPrinceOnThrone);
                    // Cleared after reporting, so the next endGame does not repeat a stale value.
                    mIsCapturedPrinceOnThrone = false;
                    return;
                }
                // The prince captures by the same rules as a defender: typeCurUnit is not
                // UNIT_ATTAKERS, so every helper takes its non-attacker branch and the
                // throne-surround blocks are skipped.
                if(isRuleUnitCaptured(typeCurUnit, pointCurUnit, field, attakers, defenders)){
                    // король захватывает воина

                    onRulesResult.capture(true,mPointCaptureList);

                    return;
                }

                break;
            case UNIT_DEFENDERS:
                if(isRuleUnitCaptured(typeCurUnit, pointCurUnit, field, attakers, defenders)){
                    // защитник захватывает

                    onRulesResult.capture(true,mPointCaptureList);

                    return;
                }
                break;
            case UNIT_ATTAKERS:
                if(isRuleUnitCaptured(typeCurUnit, pointCurUnit, field, attakers, defenders)){
                    // A prince capture outranks ordinary captures. If the same move also took
                    // defenders, their points are dropped and only endGame is reported.
                    if(mIsCapturedPrince) {
                        // если был захвачен король
                        onRulesResult.endGame(true, mIsCapturedPrinceOnThrone);
                        mIsCapturedPrinceOnThrone = false;
                    } else{
                        // захвачен защитник
                        onRulesResult.capture(false, mPointCaptureList);
                    }
                    return;
                }

                break;
            default:
                break;
        }

        // Reached when the move neither ended the game nor captured, or when typeCurUnit matches
        // no handled case.
        onRulesResult.nextStep();
    }

    /**
     * Runs every pattern instead of stopping at the first hit, so one move can capture on several
     * sides. For example, an attacker landing at (6,6), with defenders at (5,6) and (6,5) and
     * attackers at (4,6) and (6,4), adds (5,6) and then (6,5). Returns true if any pattern fired.
     */
    private boolean isRuleUnitCaptured(GameHelper.TypeUnit typeCurUnit, Point pointCurUnit, Cell[][] field,
                                       List<Unit> attakers, List<Unit> defenders) {


        boolean result = false;
        // 1-ое правило захвата: фигура противника стоит рядом по прямой, а за ней - фигура,
        // подходящая для захвата

        if(checkXYcross(pointCurUnit.x - 2 >= 0, typeCurUnit, field, attakers, defenders,
                new Point(pointCurUnit.x - 2, pointCurUnit.y),
                new Point(pointCurUnit.x - 1, pointCurUnit.y))) {
            // The bounds test goes in as isExist and is evaluated first inside checkXYcross, so
            // short-circuiting keeps field from being indexed off the grid; e.g. at x = 1 the test
            // 1 - 2 >= 0 is false. Only the moving coordinate needs testing, since the other one
            // is the mover's own.
            mPointCaptureList.add(new Point(pointCurUnit.x - 1, pointCurUnit.y));
            result = true;
        }

        if(checkXYcross(pointCurUnit.x + 2 < GameHelper.COUNT_SIDE_CELL, typeCurUnit, field, attakers, defenders,
                new Point(pointCurUnit.x + 2, pointCurUnit.y),
                new Point(pointCurUnit.x + 1, pointCurUnit.y))) {
            mPointCaptureList.add(new Point(pointCurUnit.x + 1, pointCurUnit.y));
            result = true;
        }

        if(checkXYcross(pointCurUnit.y - 2 >= 0, typeCurUnit, field, attakers, defenders,
                new Point(pointCurUnit.x, pointCurUnit.y - 2),
                new Point(pointCurUnit.x, pointCurUnit.y - 1))) {
            mPointCaptureList.add(new Point(pointCurUnit.x, pointCurUnit.y - 1));
            result = true;
        }

        if(checkXYcross(pointCurUnit.y + 2 < GameHelper.COUNT_SIDE_CELL, typeCurUnit, field, attakers, defenders,
                new Point(pointCurUnit.x, pointCurUnit.y + 2),
                new Point(pointCurUnit.x, pointCurUnit.y + 1))) {
            mPointCaptureList.add(new Point(pointCurUnit.x, pointCurUnit.y + 1));
            result = true;
        }

        // 3-е правило захвата: фигура ставится на клетку, граничащую прямой линией с клеткой,
        // в которой стоит фигура противника, а за этой фигурой противника располагается угол доски

        if(checkExitCapture(typeCurUnit, field[2][0], getTypeUnit(attakers, defenders, 1,0),
                pointCurUnit, new Point(2, 0))) {
            // Corner capture: the mover lands two squares from a corner along an edge, here (2,0),
            // and the enemy at (1,0) is pinned against corner (0,0). field[2][0] is the mover's
            // own square and is checked only for occupancy; the victim's owner comes from the unit
            // lists.
            mPointCaptureList.add(new Point(1, 0));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[0][2], getTypeUnit(attakers, defenders, 0,1),
                pointCurUnit, new Point(0, 2))){
            mPointCaptureList.add(new Point(0, 1));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[6][0], getTypeUnit(attakers, defenders, 7,0),
                pointCurUnit, new Point(6, 0))){
            // (6,0) and (8,2) pin victims against corner (8,0). The blocks below do the same for
            // (0,8), from (2,8) and (0,6), and for (8,8), from (6,8) and (8,6).
            mPointCaptureList.add(new Point(7, 0));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[8][2], getTypeUnit(attakers, defenders, 8,1),
                pointCurUnit, new Point(8, 2))){
            mPointCaptureList.add(new Point(8, 1));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[2][8], getTypeUnit(attakers, defenders, 1,8),
                pointCurUnit, new Point(2, 8))){
            mPointCaptureList.add(new Point(1, 8));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[0][6], getTypeUnit(attakers, defenders, 0,7),
                pointCurUnit, new Point(0, 6))){
            mPointCaptureList.add(new Point(0, 7));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[6][8], getTypeUnit(attakers, defenders, 7,8),
                pointCurUnit, new Point(6, 8))){
            mPointCaptureList.add(new Point(7, 8));
            result = true;
        }

        if(checkExitCapture(typeCurUnit, field[8][6], getTypeUnit(attakers, defenders, 8,7),
                pointCurUnit, new Point(8, 6))){
            mPointCaptureList.add(new Point(8, 7));
            result = true;
        }

        // 2-е правило захвата: фигура противника стоит рядом с троном, а ходящая фигура
        // ставится на клетку за ней с другой стороны от трона

        // тип фигуры на троне (null - если трон пуст)
        GameHelper.TypeUnit typeThrone = getTypeUnit(attakers, defenders, 4,4);

        // Throne capture: a mover at (2,4) takes the enemy at (3,4), with (4,4) as the far side.
        // Attackers can do this only while the throne is empty; defenders and the prince can do it
        // whatever sits there.
        if(checkThroneCapture(typeThrone, typeCurUnit, field[3][4], getTypeUnit(attakers, defenders, 3,4),
                pointCurUnit, new Point(2,4))) {
            mPointCaptureList.add(new Point(3,4));
            result = true;
        }

        if(checkThroneCapture(typeThrone, typeCurUnit, field[4][3], getTypeUnit(attakers, defenders, 4,3),
                pointCurUnit, new Point(4,2))) {
            mPointCaptureList.add(new Point(4,3));
            result = true;
        }

        if(checkThroneCapture(typeThrone, typeCurUnit, field[5][4], getTypeUnit(attakers, defenders, 5,4),
                pointCurUnit, new Point(6,4))) {
            mPointCaptureList.add(new Point(5,4));
            result = true;
        }

        if(checkThroneCapture(typeThrone, typeCurUnit, field[4][5], getTypeUnit(attakers, defenders, 4,5),
                pointCurUnit, new Point(4,6))) {
            mPointCaptureList.add(new Point(4,5));
            result = true;
        }


        // захват короля на троне и рядом с троном

        if(typeCurUnit == GameHelper.TypeUnit.UNIT_ATTAKERS) {

            // The owners of the four squares next to the throne, read once for the surround checks
            // below; null means the square is empty.
            GameHelper.TypeUnit type54 =  getTypeUnit(attakers, defenders, 5,4);
            GameHelper.TypeUnit type34 =  getTypeUnit(attakers, defenders, 3,4);
            GameHelper.TypeUnit type43 =  getTypeUnit(attakers, defenders, 4,3);
            GameHelper.TypeUnit type45 = getTypeUnit(attakers, defenders, 4,5);

            // Prince on the throne: the mover lands on one of (3,4), (5,4), (4,3), (4,5) while the
            // other three already hold attackers. No point is added to the list, because this
            // capture is reported through endGame.
            if (typeThrone == GameHelper.TypeUnit.UNIT_PRINCE && pointCurUnit.x == 5 && pointCurUnit.y == 4 &&
                    type34 == GameHelper.TypeUnit.UNIT_ATTAKERS && type43 ==
                    GameHelper.TypeUnit.UNIT_ATTAKERS && type45 == GameHelper.TypeUnit.UNIT_ATTAKERS){

                mIsCapturedPrince = true;
                mIsCapturedPrinceOnThrone = true;
                result = true;

            }
            if (typeThrone == GameHelper.TypeUnit.UNIT_PRINCE && pointCurUnit.x == 3 && pointCurUnit.y == 4 &&
                    type54 == GameHelper.TypeUnit.UNIT_ATTAKERS && type43 ==
                    GameHelper.TypeUnit.UNIT_ATTAKERS && type45 == GameHelper.TypeUnit.UNIT_ATTAKERS){

                mIsCapturedPrince = true;
                result = true;
                mIsCapturedPrinceOnThrone = true;

            }

            if (typeThrone == GameHelper.TypeUnit.UNIT_PRINCE && pointCurUnit.x == 4 && pointCurUnit.y == 3 &&
                    type34 == GameHelper.TypeUnit.UNIT_ATTAKERS && type54 ==
                    GameHelper.TypeUnit.UNIT_ATTAKERS && type45 == GameHelper.TypeUnit.UNIT_ATTAKERS){

                mIsCapturedPrince = true;
                result = true;
                mIsCapturedPrinceOnThrone = true;
            }

            if (typeThrone == GameHelper.TypeUnit.UNIT_PRINCE && pointCurUnit.x == 4 && pointCurUnit.y == 5 &&
                    type34 == GameHelper.TypeUnit.UNIT_ATTAKERS && type43 ==
                    GameHelper.TypeUnit.UNIT_ATTAKERS && type54 == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
                mIsCapturedPrinceOnThrone = true;
            }


            // король под троном
            // The throne counts as the fourth side. The prince at (4,5) is taken once attackers
            // hold (3,5), (5,5) and (4,6), with this move filling the last of them.
            if (pointCurUnit.x == 4 && pointCurUnit.y == 6 && type45 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[3][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[5][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 3, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 5, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            if (pointCurUnit.x == 3 && pointCurUnit.y == 5 && type45 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[4][6].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[5][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 4, 6) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 5, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            if (pointCurUnit.x == 5 && pointCurUnit.y == 5 && type45 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[3][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[4][6].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 3, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 4, 6) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            // король над троном
            if (pointCurUnit.x == 4 && pointCurUnit.y == 2 && type43 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[3][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[5][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 3, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 5, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            if (pointCurUnit.x == 3 && pointCurUnit.y == 3 && type43 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[4][2].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[5][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 4, 2) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 5, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            if (pointCurUnit.x == 5 && pointCurUnit.y == 3 && type43 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[3][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[4][2].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 3, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 4, 2) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            // король справа от трона
            if (pointCurUnit.x == 6 && pointCurUnit.y == 4 && type54 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[5][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[5][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 5, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 5, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }
            if (pointCurUnit.x == 5 && pointCurUnit.y == 3 && type54 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[6][4].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[5][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 6, 4) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 5, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }
            if (pointCurUnit.x == 5 && pointCurUnit.y == 5 && type54 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[5][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[6][4].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 5, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 6, 4) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }

            // король слева от трона
            if (pointCurUnit.x == 2 && pointCurUnit.y == 4 && type34 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[3][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[3][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 3, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 3, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }
            if (pointCurUnit.x == 3 && pointCurUnit.y == 3 && type34 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[2][4].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[3][5].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 2, 4) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 3, 5) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }
            if (pointCurUnit.x == 3 && pointCurUnit.y == 5 && type34 == GameHelper.TypeUnit.UNIT_PRINCE &&
                    field[3][3].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    field[2][4].getType() == GameHelper.TypeCell.CELL_UNIT &&
                    getTypeUnit(attakers, defenders, 3, 3) == GameHelper.TypeUnit.UNIT_ATTAKERS &&
                    getTypeUnit(attakers, defenders, 2, 4) == GameHelper.TypeUnit.UNIT_ATTAKERS){
                mIsCapturedPrince = true;
                result = true;
            }
        }

        // mPointCaptureList can still be empty here when only a prince-surround block matched,
        // since those blocks set result without adding a point.
        return result;
    }

    /**
     * cur must equal point, the square beyond the victim as seen from the throne. cell is the
     * victim's square and typeUnit its owner. A prince next to the throne never matches here,
     * because UNIT_PRINCE fails both owner tests.
     */
    private boolean checkThroneCapture(GameHelper.TypeUnit typeThrone, GameHelper.TypeUnit typeCurUnit,
                               Cell cell, GameHelper.TypeUnit typeUnit, Point cur, Point point) {
        return cur.x == point.x && cur.y == point.y &&
                cell.getType() == GameHelper.TypeCell.CELL_UNIT &&
                (typeCurUnit == GameHelper.TypeUnit.UNIT_ATTAKERS ?
                        typeUnit == GameHelper.TypeUnit.UNIT_DEFENDERS && typeThrone == null :
                        typeUnit == GameHelper.TypeUnit.UNIT_ATTAKERS);
    }

    /**
     * Unlike the throne check, cell here is the mover's landing square and typeUnit is the owner
     * of the square next to the corner; a null owner (an empty square) fails every branch. An
     * attacker pinning the prince here sets mIsCapturedPrince, which turns the move into an
     * attackers' win in rule().
     */
    private boolean checkExitCapture(GameHelper.TypeUnit typeCurUnit, Cell cell, GameHelper.TypeUnit typeUnit,
                                     Point cur, Point point){

        boolean result;

        if(cur.x == point.x && cur.y == point.y &&
                cell.getType() == GameHelper.TypeCell.CELL_UNIT){

            if(typeCurUnit == GameHelper.TypeUnit.UNIT_ATTAKERS) {

                if (typeUnit == GameHelper.TypeUnit.UNIT_DEFENDERS) {
                    result = true;
                }else if(typeUnit == GameHelper.TypeUnit.UNIT_PRINCE){

                    mIsCapturedPrince = true;
                    result = true;
                }else {

                    result = false;
                }
            }else{

                if (typeUnit == GameHelper.TypeUnit.UNIT_ATTAKERS) {
                    result = true;

                }else {

                    result = false;
                }
            }
        }else{
            result = false;
        }

        return result;
    }

    /**
     * cur1 is the square next to the mover and cur2 the square beyond it in the same direction.
     * Both must be occupied; then cur2 must hold the mover's ally and cur1 an enemy.
     */
    private boolean checkXYcross(boolean isExist, GameHelper.TypeUnit typeCurUnit, Cell[][] field,
                                 List<Unit> attakers, List<Unit> defenders, Point cur2, Point cur1) {

        boolean result;

        // Рассматривается комбинация: ходящая фигура, фигура противника (cur1), клетка за ней (cur2)

        if(isExist &&
                field[cur2.x][cur2.y].getType() == GameHelper.TypeCell.CELL_UNIT &&
                field[cur1.x][cur1.y].getType() == GameHelper.TypeCell.CELL_UNIT){

            if(typeCurUnit == GameHelper.TypeUnit.UNIT_ATTAKERS) {

                if (getTypeUnit(attakers, defenders, cur2.x, cur2.y) == GameHelper.TypeUnit.UNIT_ATTAKERS) {

                    GameHelper.TypeUnit type = getTypeUnit(attakers, defenders, cur1.x, cur1.y);

                    // Two attackers in a line take a defender anywhere the three squares fit on
                    // the board.
                    if (type == GameHelper.TypeUnit.UNIT_DEFENDERS) {
                        result = true;
                    } else if (type == GameHelper.TypeUnit.UNIT_PRINCE &&
                            field[cur1.x][cur1.y].getType() != GameHelper.TypeCell.CELL_THRONE) {

                        // короля на клетках рядом с троном нельзя захватить с двух сторон

                        if (cur1.x == 3 && cur1.y == 4){

                            return false;
                        }
                        if (cur1.x == 5 && cur1.y == 4){

                            return false;
                        }
                        if (cur1.x == 4 && cur1.y == 3){

                            return false;
                        }
                        // For example, the prince at (4,5) with attackers at (3,5) and (5,5) is
                        // not taken here; it falls to the three-attacker blocks in
                        // isRuleUnitCaptured.
                        if (cur1.x == 4 && cur1.y == 5){

                            return false;
                        }

                        // Anywhere else, two attackers in a line take the prince. The caller still
                        // adds cur1 to the list, but the flag makes rule() end the game instead.
                        mIsCapturedPrince = true;
                        result = true;
                    } else {

                        result = false;
                    }
                }else {

                    result = false;
                }
            }else{

                // A defender or the prince cannot capture against an attacker at cur2. Any other
                // occupant there, defender or prince, works as the far side, so the prince can
                // close a sandwich.
                if(getTypeUnit(attakers, defenders, cur2.x, cur2.y) == GameHelper.TypeUnit.UNIT_ATTAKERS){

                    result = false;
                }else{

                    if (getTypeUnit(attakers, defenders, cur1.x, cur1.y) == GameHelper.TypeUnit.UNIT_ATTAKERS) {
                        result = true;

                    } else {

                        result = false;
                    }
                }
            }
        }else{
            result = false;
        }

        return result;
    }

    /**
     * Linear search, attackers first, matching on each unit's current point. Returns the matching
     * unit's own type, so the prince reports UNIT_PRINCE from whichever list holds it, and null
     * for a square no unit occupies. A single move calls this many times, so its cost grows with
     * the number of units.
     */
    @Nullable
    private GameHelper.TypeUnit getTypeUnit(Iterable<Unit> attakers, Iterable<Unit> defenders, int x, int y) {
        for(Unit unit: attakers){
            if(unit.getPoint().x == x && unit.getPoint().y == y){

                return unit.getType();
            }
        }

        for(Unit unit: defenders){
            if(unit.getPoint().x == x && unit.getPoint().y == y){

                return unit.getType();
            }
        }

        return null;
    }

    public boolean isCapturedPrinceOnThrone() {
        return mIsCapturedPrinceOnThrone;
    }

    /**
     * Lets the caller set the flag directly. A true value stays until rule() passes it to endGame
     * and clears it.
     */
    public void setCapturedPrinceOnThrone(boolean capturedPrinceOnThrone) {
        mIsCapturedPrinceOnThrone = capturedPrinceOnThrone;
    }

    /**
     * Callbacks through which rule() reports the single outcome of each move.
     */
    public interface OnRulesResult {
        void nextStep();
        /**
         * isDefendersTurn is true when the mover was a defender or the prince and false for an
         * attacker. capturedPoints are the victim squares.
         */
        void capture(boolean isDefendersTurn, List<Point> capturedPoints);
        /**
         * isVikingWin is true when the attackers captured the prince and false when the prince
         * reached a corner.
         */
        void endGame(boolean isVikingWin, boolean isPrinceOnThrone);
    }
}
