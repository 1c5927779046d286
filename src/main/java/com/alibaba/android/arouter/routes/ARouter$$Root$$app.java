/*
 * Maps each route group name to the class that fills in that group's routes; the single group home
 * points to ARouter$$Group$$home, so every /home/ path resolves through it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route root of the app module, in the form arouter-compiler generates from the @Route annotations
 * (this build runs no annotation processor). ARouter.init finds it by its package and name.
 */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("home", ARouter$$Group$$home.class);
    }
}
