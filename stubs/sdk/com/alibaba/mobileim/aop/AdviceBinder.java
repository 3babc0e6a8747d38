// Stand-in for the Alibaba OpenIM SDK (not served): keeps the app's customisation classes, one per place.
package com.alibaba.mobileim.aop;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> sBindings = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
        sBindings.put(pointCut, adviceClass);
    }

    /**
     * A new object of the class bound to this place, made through its (Pointcut) constructor; null
     * when none is bound or it is not a {@code type}.
     */
    public static <T> T newAdvice(PointCutEnum pointCut, Class<T> type) {
        Class<?> adviceClass = sBindings.get(pointCut);
        if (adviceClass == null || !type.isAssignableFrom(adviceClass)) {
            return null;
        }
        try {
            Constructor<?> constructor = adviceClass.getConstructor(Pointcut.class);
            return type.cast(constructor.newInstance(new Pointcut()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make the advice " + adviceClass.getName(), e);
        }
    }
}
