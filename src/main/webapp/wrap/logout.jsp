<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools, cn.com.ralvazo.sso.tool.RalvazoSSORequestWrap" %><%
Tools.logout(request);
%>logged out; the logout address: <%= ((RalvazoSSORequestWrap) request).gotoSsoLogout() %>
