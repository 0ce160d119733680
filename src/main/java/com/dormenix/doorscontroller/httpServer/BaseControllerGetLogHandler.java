/*
 * Handles the history query route. It reads six optional query parameters, fills a default for
 * each one that is absent or empty, converts the last three to integers, and passes them to
 * BaseController.getLog. Parsing is sequential, so the first bad number stops processing with
 * ParamValidateException. For example, a request with only isUpdate=1 calls getLog("", "", "", 1,
 * 0, 0).
 */
package com.dormenix.doorscontroller.httpServer;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class BaseControllerGetLogHandler extends MappingHandler {

    private Object mHost;

    public BaseControllerGetLogHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        this.mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object object = request.getAttribute("http.message.converter");
        if (null != object && object instanceof MessageConverter) {
            MessageConverter converter = (MessageConverter) object;
        }
        if (request instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest) request;
        }
        if (method.allowBody()) {
            request.getBody();
        }
        getPathVariable(path);
        Object parameter;
        String name = null;
        {
            parameter = request.getParameter("name");
            // Absent and empty both become "", so the controller never receives null for the three
            // text filters.
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                parameter = "";
            }

            try {
                name = String.valueOf(parameter);
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        String startDate = null;
        {
            parameter = request.getParameter("startDate");
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                parameter = "";
            }

            try {
                startDate = String.valueOf(parameter);
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        String endDate = null;
        {
            parameter = request.getParameter("endDate");
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                parameter = "";
            }

            try {
                endDate = String.valueOf(parameter);
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        Integer isUpdate = null;
        {
            parameter = request.getParameter("isUpdate");
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                // The default when isUpdate is omitted is 2.
                parameter = "2";
            }

            try {
                // Numbers are parsed from the string form. "abc", "1.5" or a value beyond the int
                // range throws NumberFormatException, which is wrapped as ParamValidateException.
                isUpdate = Integer.valueOf(String.valueOf(parameter));
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        Integer roleType = null;
        {
            parameter = request.getParameter("roleType");
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                // The default when roleType is omitted is 0.
                parameter = "0";
            }

            try {
                roleType = Integer.valueOf(String.valueOf(parameter));
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        Integer pageNum = null;
        {
            parameter = request.getParameter("pageNum");
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                // The default when pageNum is omitted is 0; a supplied value is passed on
                // unchanged, including negative numbers.
                parameter = "0";
            }

            try {
                pageNum = Integer.valueOf(String.valueOf(parameter));
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        // The three Integers are unboxed here. The defaults above guarantee none is null, so
        // unboxing cannot fail.
        Object result = ((BaseController) mHost).getLog(name, startDate, endDate, isUpdate, roleType, pageNum);
        return new ObjectView(true, result);
    }
}
