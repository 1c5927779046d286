/*
 * Registers four activity destinations, each under a path beginning /home/, into the route map
 * ARouter passes in, so navigating by path resolves to an activity class. ARouter$$Root$$app maps
 * the group name home to this class, and that is how the library reaches these entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity;
import com.cytelix.piaoquanvideoplus.musicvideoplus.setting.SettingsActivity;
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.UserHomePageActivity;
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui.MineVideoDetailActivity;

import java.util.Map;

/**
 * The "home" route group: the @Route paths of the music-video activities (util/router/ARouterTags), in the form
 * arouter-compiler generates (this build runs no annotation processor).
 */
public class ARouter$$Group$$home implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Each key repeats the path inside its RouteMeta, and the group argument must equal the
        // root's key home, or lookups by that path miss.
        atlas.put("/home/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/home/main", "home", null, -1, -2147483648));
        atlas.put("/home/setting", RouteMeta.build(RouteType.ACTIVITY, SettingsActivity.class, "/home/setting", "home", null, -1, -2147483648));
        atlas.put("/home/userHomepage", RouteMeta.build(RouteType.ACTIVITY, UserHomePageActivity.class, "/home/userHomepage", "home", null, -1, -2147483648));
        atlas.put("/home/mine_video_detail", RouteMeta.build(RouteType.ACTIVITY, MineVideoDetailActivity.class, "/home/mine_video_detail", "home", null, -1, -2147483648));
    }
}
