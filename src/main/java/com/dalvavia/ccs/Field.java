package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

/**
 * The pitch of a match: draws it from the FieldConfig image and holds the areas the rules test,
 * in field units. y = 0 is the local goal line and y = field height the visiting one; the wall
 * band of getFieldWallDistance() surrounds the lines.
 */
public class Field {

    private Environtment e;
    private String image;
    private Bitmap pitch;
    private Random random = new Random(7);

    public double size, friction;
    /**
     * Share of the stands filled with fans in the local colours, 0 to 100.
     */
    public int fanAttendance = 60;
    public String color1, color2;

    public CoordinatesArea fullField, fullFieldAndBounds;
    public CoordinatesArea localFieldAndBounds, visitanteFieldAndBounds;
    public CoordinatesArea localBigArea, visitanteBigArea;
    public CoordinatesArea localSmallArea, visitanteSmallArea;
    public CoordinatesArea localGoal, visitanteGoal;
    public CoordinatesArea localGoalLeft, localGoalRight, visitanteGoalLeft, visitanteGoalRight;

    public Field(Environtment e, String image) {
        this.e = e;
        this.image = image;
    }

    /**
     * Builds the areas from the Environtment's field, goal and wall sizes; run it after setSize.
     * The small area keeps free kicks (W/300)*70*0.8 from the lines, as faultDetected does; the
     * big area reaches a quarter of the height, past the penalty spot at a sixth.
     */
    public void generateFieldAreas() {
        int w = e.getFieldWidth();
        int h = e.getFieldHeight();
        int wall = e.getFieldWallDistance();
        int goal = e.getFieldGoalSize();
        int net = Math.max(e.getFieldPosteRadius(), 1);
        double small = w / 300 * 70 * 0.8;
        double big = h / 4;
        fullField = area(0, 0, w, h);
        fullFieldAndBounds = area(-wall, -wall, w + wall, h + wall);
        localFieldAndBounds = area(-wall, -wall, w + wall, h / 2);
        visitanteFieldAndBounds = area(-wall, h / 2, w + wall, h + wall);
        localBigArea = area(w / 2 - goal, 0, w / 2 + goal, big);
        visitanteBigArea = area(w / 2 - goal, h - big, w / 2 + goal, h);
        localSmallArea = area(w / 2 - goal / 2 - small / 2, 0, w / 2 + goal / 2 + small / 2, small);
        visitanteSmallArea = area(w / 2 - goal / 2 - small / 2, h - small, w / 2 + goal / 2 + small / 2, h);
        localGoal = area(w / 2 - goal / 2, -wall, w / 2 + goal / 2, 0);
        visitanteGoal = area(w / 2 - goal / 2, h, w / 2 + goal / 2, h + wall);
        localGoalLeft = area(w / 2 - goal / 2 - net, -wall, w / 2 - goal / 2, 0);
        localGoalRight = area(w / 2 + goal / 2, -wall, w / 2 + goal / 2 + net, 0);
        visitanteGoalLeft = area(w / 2 - goal / 2 - net, h, w / 2 - goal / 2, h + wall);
        visitanteGoalRight = area(w / 2 + goal / 2, h, w / 2 + goal / 2 + net, h + wall);
    }

    private CoordinatesArea area(double x1, double y1, double x2, double y2) {
        return new CoordinatesArea(new Coordinate(x1, y1), new Coordinate(x2, y2));
    }

    private RectF rect(CoordinatesArea a) {
        return new RectF(e.gX(a.start.getX()), e.gY(a.start.getY()), e.gX(a.end.getX()), e.gY(a.end.getY()));
    }

    /**
     * First drawing of every frame: stands, pitch image over field and wall band, and the lines.
     */
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawColor(Color.parseColor("#FF1E2A1E"));

        RectF bounds = rect(fullFieldAndBounds);
        if (color1 != null && color2 != null) {
            random.setSeed(7);
            int fans = fanAttendance * 4;
            float r = e.px(4);
            for (int i = 0; i < fans; i++) {
                float x = random.nextFloat() * e.getMobileWidth();
                float y = random.nextFloat() * e.getMobileHeight();
                if (bounds.contains(x, y)) continue;
                paint.setColor(Color.parseColor(i % 2 == 0 ? color1 : color2));
                canvas.drawCircle(x, y, r, paint);
            }
        }

        if (pitch == null) {
            int id = e.ccs_activity.getResources().getIdentifier(image, "drawable", e.ccs_activity.getPackageName());
            if (id != 0) {
                pitch = Environtment.decodeSampledBitmapFromResource(e.ccs_activity.getResources(), id, (int) bounds.width(), (int) bounds.height());
            }
        }
        if (pitch != null) {
            canvas.drawBitmap(pitch, null, bounds, null);
        } else {
            paint.setColor(Color.parseColor("#FF2E7D32"));
            canvas.drawRect(bounds, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(e.px(2));
        paint.setColor(Color.parseColor("#CCFFFFFF"));
        canvas.drawRect(rect(fullField), paint);
        canvas.drawLine(e.gX(0), e.gY(e.getFieldHeight() / 2), e.gX(e.getFieldWidth()), e.gY(e.getFieldHeight() / 2), paint);
        canvas.drawCircle(e.gX(e.getFieldWidth() / 2), e.gY(e.getFieldHeight() / 2), e.px(e.getFieldGoalSize() / 2), paint);
        canvas.drawRect(rect(localBigArea), paint);
        canvas.drawRect(rect(visitanteBigArea), paint);
        canvas.drawRect(rect(localSmallArea), paint);
        canvas.drawRect(rect(visitanteSmallArea), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(e.gX(e.getFieldWidth() / 2), e.gY(e.getFieldHeight() / 2), e.px(3), paint);
        canvas.drawCircle(e.gX(e.getFieldWidth() / 2), e.gY(e.getFieldHeight() / 6), e.px(3), paint);
        canvas.drawCircle(e.gX(e.getFieldWidth() / 2), e.gY(e.getFieldHeight() - e.getFieldHeight() / 6), e.px(3), paint);
    }

    /**
     * Drawn over caps and ball: both goals with the match's GoalConfig colours; the roof of the
     * net reaches GoalConfig.height behind the line.
     */
    public void onDrawPost(Canvas canvas, Ball ball) {
        GoalConfig goal = e.match.goal;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int roof = Math.min(goal.height, e.getFieldWallDistance());
        int w = e.getFieldWidth();
        int h = e.getFieldHeight();
        int half = e.getFieldGoalSize() / 2;
        for (int side = 0; side < 2; side++) {
            CoordinatesArea inside = side == 0 ? localGoal : visitanteGoal;
            double line = side == 0 ? 0 : h;
            double back = side == 0 ? -roof : h + roof;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(GoalConfig.darker(goal.netColor, 0.5)));
            paint.setAlpha(60);
            canvas.drawRect(new RectF(e.gX(w / 2 - half), e.gY(Math.min(line, back)), e.gX(w / 2 + half), e.gY(Math.max(line, back))), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.parseColor(goal.netColor));
            paint.setAlpha(110);
            RectF net = rect(inside);
            for (float x = net.left; x <= net.right; x += e.px(6)) {
                canvas.drawLine(x, net.top, x, net.bottom, paint);
            }
            for (float y = net.top; y <= net.bottom; y += e.px(6)) {
                canvas.drawLine(net.left, y, net.right, y, paint);
            }
            paint.setAlpha(255);
            paint.setColor(Color.parseColor(goal.postColor));
            paint.setStrokeWidth(e.px(Math.max(e.getFieldPosteRadius(), 1)));
            canvas.drawLine(e.gX(w / 2 - half), e.gY(line), e.gX(w / 2 + half), e.gY(line), paint);
            paint.setStyle(Paint.Style.FILL);
            double post = side == 0 ? -e.getFieldPosteRadius() : h + e.getFieldPosteRadius();
            canvas.drawCircle(e.gX(w / 2 - half), e.gY(post), e.px(e.getFieldPosteRadius()), paint);
            canvas.drawCircle(e.gX(w / 2 + half), e.gY(post), e.px(e.getFieldPosteRadius()), paint);
        }
    }

    /**
     * Drops the pitch bitmap when the match is left; the loop thread may still be drawing, so it
     * is left to the garbage collector rather than recycled.
     */
    public void clear() {
        pitch = null;
    }
}
