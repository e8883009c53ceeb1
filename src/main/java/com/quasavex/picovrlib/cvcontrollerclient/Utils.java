/*
 * Models controller touchpad input as integer positions whose resting value depends on type:
 * CV1_TYPE rests at 0,0 and CV2_TYPE at 128,128. SwipeDataHelper owns four Position objects of one
 * type, plus timing and direction flags, and its reset returns them all to that resting value.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * Utils类包含了额处理控制信息需要的一些内部类
 * */

public class Utils {
  public static class SwipeDataHelper {
    public final static int UP = 1;  //向上
    public final static int DOWN = 2; //向下
    public final static int LEFT = 3;  //向左
    public final static int RIGHT = 4;  //向右

    public int type = 0;
    public Position touchPosition;
    public Position touchDownPosition;
    public Position touchUpPosition;
    public Position swipeData;
    public long startTime = 0;
    public long endTime = 0;
    public boolean isVertical = false; //垂直方向
    public boolean isHorizontal = false; //水平方向
    public boolean touchClock = false;
    public boolean rockerState = false;
    public float rtime = 1.0f;
    public int swipeDirectionState = 0;

    /**
     * Positions are built at 0,0 and then reset, so a CV2_TYPE helper starts at 128,128.
     */
    public SwipeDataHelper(int type) {
      this.type = type;
      this.touchPosition = new Position(0, 0, type);
      this.touchDownPosition = new Position(0, 0, type);
      this.touchUpPosition = new Position(0, 0, type);
      this.swipeData = new Position(0, 0, type);
      this.touchPosition.reset();
      this.touchDownPosition.reset();
      this.touchUpPosition.reset();
      this.swipeData.reset();
    }

    /**
     * Restores every field to its constructor value while keeping type, so each position returns
     * to its type's resting point.
     */
    public void reset() {  //清空所有数据
      this.touchPosition.reset();
      this.touchDownPosition.reset();
      this.touchUpPosition.reset();
      this.swipeData.reset();
      this.startTime = 0;
      this.endTime = 0;
      this.isVertical = false;
      this.isHorizontal = false;
      this.touchClock = false;
      this.rockerState = false;
      this.swipeDirectionState = 0;
      this.rtime = 1.0f;
    }

    @Override
    public String toString() {
      // Only swipeData is shown, and its own leading space makes two, so a swipe of 3,-2 prints as
      // two spaces then 3 -2.
      return new StringBuilder().append(" ")
          .append(swipeData.toString())
          .toString();
    }
  }

  public static class Position {
    public int x = 0;
    public int y = 0;

    public final static int CV1_TYPE = 0;
    public final static int CV2_TYPE = 1;

    /**
     * Has the same value as CV1_TYPE, so a G2_TYPE position rests and resets at 0,0.
     */
    public final static int G2_TYPE = 0;
    private int type = -1;

    public Position(int x, int y, int type) {   //构造函数
      this.x = x;
      this.y = y;
      this.type = type;
    }

    /**
     * Overloads rather than overrides Object.equals and ignores type, so only the coordinates are
     * compared.
     */
    public boolean equals(Position p) {   //数据检查
      return p.x == x && p.y == y;
    }

    public boolean isZeroValue() {  //检测数据是否为0
      if (type == CV1_TYPE) {
        if (x == 0 && y == 0) {
          return true;
        }

      } else if (type == CV2_TYPE) {
        if (x == 128 && y == 128) {
          return true;
        }
      }
      return false;
    }

    /**
     * Any type other than CV1_TYPE or CV2_TYPE leaves x and y unchanged.
     */
    public void reset() {  //数据重置
      if (type == CV1_TYPE) {
        x = 0;
        y = 0;
      } else if (type == CV2_TYPE) {
        x = 128;
        y = 128;
      }
    }

    /**
     * Returns null when the types differ; otherwise, for CV2_TYPE, 140,120 minus 128,128 gives
     * 12,-8.
     */
    public Position sub(Position p) {  //数据相减
      if (type != p.type) {
        return null;
      }
      return new Position(x - p.x, y - p.y, type);
    }

    @Override
    public String toString() {  //返回坐标，用字符串存储
      return new StringBuilder().append(" ").append(x).append(" ").append(y).toString();
    }
  }
}
