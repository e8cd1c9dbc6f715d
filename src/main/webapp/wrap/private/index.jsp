<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools" %>user: <%= Tools.getCurUserVo(request).getUsername() %>
<% for (Object name : request.getParameterMap().keySet()) { %><%= name %>=<%= request.getParameter((String) name) %>
<% } %>
