<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="map" uri="/WEB-INF/html.tld" %>
<%-- The search page that SearchConstants.WEB_SEARCH_PAGE_PATH names: the search form and the list of materials;
     the list's search button asks searchlist.do (WebSearchList) for the matching rows. --%>
<html>
<head>
<title>搜索</title>
<script type="text/javascript">
function doSearch(id, currpage, numperpage, fields, names, widths, sql) {
  var request = new XMLHttpRequest();
  request.open("GET", "<%= request.getContextPath() %>/searchlist.do?searchStr=" + encodeURIComponent(document.getElementById(id).value)
      + "&currpage=" + currpage + "&numperpage=" + numperpage + "&fields=" + encodeURIComponent(fields)
      + "&names=" + encodeURIComponent(names) + "&widths=" + encodeURIComponent(widths) + "&sql=" + encodeURIComponent(sql), false);
  request.send(null);
  document.getElementById("container_" + id).innerHTML = request.responseText;
}
</script>
</head>
<body>
<map:context>
<map:search/>
<map:searchList sql="select Code, Name from T_MATERIAL" fields="Code,Name" names="代码,名称" widths="100,200" numperpage="20" currpage="0"/>
</map:context>
</body>
</html>
