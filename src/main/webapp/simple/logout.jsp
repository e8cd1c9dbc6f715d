<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools" %><%
Tools.logout(request);
%>logged out
