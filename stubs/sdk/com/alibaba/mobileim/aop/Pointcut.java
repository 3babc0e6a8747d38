// Stand-in for the Alibaba OpenIM SDK (not served): the place an advice object was made for.
package com.alibaba.mobileim.aop;

public class Pointcut {

    private final PointCutEnum mPointCut;

    public Pointcut(PointCutEnum pointCut) {
        mPointCut = pointCut;
    }

    public PointCutEnum getPointCut() {
        return mPointCut;
    }
}
