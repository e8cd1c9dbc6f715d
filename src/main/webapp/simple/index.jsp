<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools, cn.com.ralvazo.sso.vo.SsoUserVo" %><%
SsoUserVo user = Tools.getCurUserVo(request);
%>user: <%= user == null ? null : user.getUsername() %>
