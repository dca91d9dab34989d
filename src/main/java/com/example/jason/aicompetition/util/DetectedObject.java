/*
 * Holds one detection's English and Chinese labels, probability and box edges, and builds a
 * Chinese sentence placing it relative to another detection. The single-object localization
 * compares box centers to pick one of four direction words. The list overload picks the most
 * probable entry as the reference and delegates to it, or returns a fallback sentence when the
 * list is null or empty.
 */
package com.example.jason.aicompetition.util;

import android.util.Log;

import java.util.ArrayList;

/**
 * 识别出的物体，包括物体的位置。
 */

public class DetectedObject {
    //上下左右
    private static final String TOP = "上方";
    private static final String BOTTOM = "下方";
    private static final String LEFT = "左方";
    private static final String RIGHT = "右方";

    private String name;
    private String nameCn;
    private int id;
    private float probability;
    private float top, left, right, bottom;

    /**
     * Arguments arrive in left, top, right, bottom order, not the field declaration order, so
     * callers must pass the box edges in that sequence.
     */
    public DetectedObject(String name, String nameCn, int id, float probability, float left, float top, float right, float bottom) {
        this.name = name;
        this.nameCn = nameCn;
        this.id = id;
        this.probability = probability;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }


    public String getName() {
        return name;
    }

    public String getNameCn() {
        return nameCn;
    }


    public float getProbability() {
        return probability;
    }


    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    //获取物体中心点的x坐标
    public float getCenterX() {
        // Midpoint of the horizontal edges, e.g. left 10 and right 30 give 20.
        return (left + right) / 2;
    }

    //获取物体中心点的y坐标
    public float getCenterY() {
        return (top + bottom) / 2;
    }

    //定位
    public String localization(DetectedObject reference) {
        if (reference == null) {
            Log.w("SpeechApp", "localization: reference is null");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String loca = null;
        // Center x picks the horizontal side, and equal x falls to the right-hand branch. A
        // strictly larger vertical offset then overrides it with a vertical word, so a tie between
        // the two offsets keeps the horizontal word.
        if (getCenterX() < reference.getCenterX()) {
            // Example: this center (10,50) against reference (20,20) gives dx 10 and dy 30, so 30
            // > 10 and 50 > 20 select BOTTOM.
            if (Math.abs(getCenterY() - reference.getCenterY()) > Math.abs(getCenterX() - reference.getCenterX())) {
                // A larger y is treated as lower, so y grows downward.
                if (getCenterY() > reference.getCenterY())
                    loca = BOTTOM;
                else
                    loca = TOP;
            } else {
                loca = LEFT;
            }
        } else {
            if (Math.abs(getCenterY() - reference.getCenterY()) > Math.abs(getCenterX() - reference.getCenterX())) {
                if (getCenterY() > reference.getCenterY())
                    loca = BOTTOM;
                else
                    loca = TOP;
            } else {
                loca = RIGHT;
            }
        }
        // Builds "this object's name, then 在, the reference name, 的, the direction word, then a
        // full stop".
        sb.append(getNameCn());
        sb.append("在");
        sb.append(reference.getNameCn());
        sb.append("的");
        sb.append(loca);
        sb.append("。");
        return sb.toString();
    }

    public String localization(ArrayList<DetectedObject> predictions) {
        if (predictions == null || predictions.isEmpty()) {
            Log.w("SpeechApp", "localization: DetectedObject list is null");
            // Unlike the other overload, this returns a readable sentence rather than null.
            return "我只到看到一个" + getNameCn();
        }

        DetectedObject maxProObj = predictions.get(0);
        // The strict comparison keeps the earliest entry when probabilities are equal.
        for (DetectedObject obj : predictions)
            if (obj.getProbability() > maxProObj.getProbability())
                maxProObj = obj;

        return localization(maxProObj);
    }

}
