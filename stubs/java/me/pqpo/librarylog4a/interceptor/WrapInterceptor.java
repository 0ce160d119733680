// Stand-in for Log4a's interceptor that may rewrite a record before it is written.
package me.pqpo.librarylog4a.interceptor;

public interface WrapInterceptor extends Interceptor {
}
