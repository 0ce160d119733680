/*
 * Builds the routing table for BaseController. Four GET routes are declared, each accepting its
 * path with and without a trailing slash. Each route is bound to its own handler class that parses
 * parameters and calls one controller method. All handlers share the single controller instance
 * held here. The framework reads the table through getMappingMap and the controller through
 * getHost.
 */
package com.dormenix.doorscontroller.httpServer;

import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BaseControllerAdapter extends MappingAdapter {

    /**
     * One instance is passed to all four handlers, so every request on these routes runs against
     * the same object.
     */
    private BaseController mHost = new BaseController();

    /**
     * LinkedHashMap keeps insertion order, so the mappings iterate in the order they are
     * registered below.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    public BaseControllerAdapter() {

        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                // Both spellings are registered so that a request with or without the trailing
                // slash reaches the same handler.
                path.addRule("/user/info/");
                path.addRule("/user/info");
                mapping.setPath(path);
            }
            {
                Method method = new Method();
                // Only GET is allowed, so other methods on this path do not match this mapping.
                method.addRule("GET");
                mapping.setMethod(method);
            }
            Addition addition = new Addition();
            // Passing null attaches no cross-origin settings to this route; the other three routes
            // do the same.
            CrossOrigin crossOrigin = null;
            RequestHandler handler = new BaseControllerUserListHandler(mHost, mapping, addition, crossOrigin);
            mMappingMap.put(mapping, handler);
        }
        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                path.addRule("/file/download/log");
                path.addRule("/file/download/log/");
                mapping.setPath(path);
            }
            {
                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
            }
            Addition addition = new Addition();
            CrossOrigin crossOrigin = null;
            // This handler requires a "date" parameter before calling BaseController.testFile.
            RequestHandler handler = new BaseControllerTestFileHandler(mHost, mapping, addition, crossOrigin);
            mMappingMap.put(mapping, handler);
        }
        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                path.addRule("/history/getHistory/");
                path.addRule("/history/getHistory");
                mapping.setPath(path);
            }
            {
                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
            }
            Addition addition = new Addition();
            CrossOrigin crossOrigin = null;
            // This handler fills defaults for every omitted filter, so this route never rejects a
            // missing parameter.
            RequestHandler handler = new BaseControllerGetLogHandler(mHost, mapping, addition, crossOrigin);
            mMappingMap.put(mapping, handler);
        }
        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                path.addRule("/history/getImageByPath");
                path.addRule("/history/getImageByPath/");
                mapping.setPath(path);
            }
            {
                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
            }
            Addition addition = new Addition();
            CrossOrigin crossOrigin = null;
            // This handler requires a "path" parameter before calling
            // BaseController.getImageByPath.
            RequestHandler handler = new BaseControllerGetImageByPathHandler(mHost, mapping, addition, crossOrigin);
            mMappingMap.put(mapping, handler);
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected BaseController getHost() {
        return mHost;
    }
}
