/*
 * Maps a resource type and name to a generated resource id at run time, with one public lookup per
 * Android resource type. Every lookup goes through getIdByNames, which searches the calling
 * context's own package and yields 0 for blank input or an unknown name. ResUtil is reached
 * through a lazily created single instance.
 */
package com.calmeto.mpos.money.util;

import android.content.Context;

public class ResUtil {

    private ResUtil() {
    }

    private static ResUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static final ResUtil getInstance() {
        if (null == instance) {
            instance = new ResUtil();
        }
        return instance;
    }

    /**
     * A null context, or a null or empty type or name, returns 0 before any lookup. getIdentifier
     * also returns 0 for an unknown name, so 0 means not found either way.
     */
    private final int getIdByNames(Context ctx, String typeName, String name) {
        if (ctx == null || typeName == null || name == null || "".equals(typeName) || "".equals(name))
            return 0;
        return ctx.getResources().getIdentifier(name, typeName, ctx.getPackageName());
    }

    /**
     * Each typed getter only supplies its fixed type name; here it is anim, so the name fade finds
     * R.anim.fade.
     */
    public final int getAnimIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "anim", name);
    }

    public final int getAnimatorIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "animator", name);
    }

    public final int getArrayIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "array", name);
    }

    public final int getAttrIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "attr", name);
    }

    public final int getBoolIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "bool", name);
    }

    public final int getColorIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "color", name);
    }

    public final int getDimenIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "dimen", name);
    }

    public final int getDrawableIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "drawable", name);
    }

    public final int getFractionIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "fraction", name);
    }

    /**
     * Looks up view ids declared with the id type; the name title returns R.id.title when it
     * exists.
     */
    public final int getIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "id", name);
    }

    public final int getIntegerIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "integer", name);
    }

    public final int getInterpolatorIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "interpolator", name);
    }

    public final int getLayoutIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "layout", name);
    }

    public final int getMenuIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "menu", name);
    }

    public final int getMipmapIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "mipmap", name);
    }

    public final int getPluralsIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "plurals", name);
    }

    public final int getRawIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "raw", name);
    }

    public final int getStringIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "string", name);
    }

    public final int getStyleIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "style", name);
    }

    public final int getStyleableIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "styleable", name);
    }

    /**
     * The type passed here is transition.
     */
    public final int getTransiitonIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "transition", name);
    }

    public final int getXmlIdByName(Context ctx, String name) {
        return getIdByNames(ctx, "xml", name);
    }
}
