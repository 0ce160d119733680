/*
 * Handles the log download route. It requires a non-empty "date" query parameter and passes it
 * with the response to BaseController.testFile. That method sets the file body and download header
 * on the response. The handler then wraps the returned body in an ObjectView.
 */
package com.dormenix.doorscontroller.httpServer;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamMissingException;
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

public final class BaseControllerTestFileHandler extends MappingHandler {

    private Object mHost;

    public BaseControllerTestFileHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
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
        String date = null;
        {
            parameter = request.getParameter("date");
            // Both an absent parameter and an empty value raise ParamMissingException, so testFile
            // never receives null or "". An empty value would otherwise match every file name.
            if (TextUtils.isEmpty((CharSequence) parameter)) {
                throw new ParamMissingException("date");
            }

            try {
                date = String.valueOf(parameter);
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        }
        // A date with no matching file surfaces as the controller's NotFoundException, thrown from
        // here.
        Object result = ((BaseController) mHost).testFile(date, response);
        return new ObjectView(true, result);
    }
}
