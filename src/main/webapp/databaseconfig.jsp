<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>EPushServer - Database Configuration</title>
</head>
<body>
<h1>Database Configuration</h1>
<form id="dbconfig">
<p>Database type (1 SQL Server, 2 MySQL, 3 Oracle, 5 PostgreSQL): <input name="dbtype" value="2"></p>
<p>Host: <input name="host" value="127.0.0.1"></p>
<p>Port: <input name="port" value="3306"></p>
<p>User name: <input name="user" value="root"></p>
<p>Password: <input name="password" type="password"></p>
<p>Service name (Oracle only): <input name="service"></p>
<p>Configuration password: <input name="config" type="password"></p>
<p><button type="submit">Save</button></p>
</form>
<pre id="result"></pre>
<script>
// Posts the CAdminDBConfig request (AdminBL, menu 10, process MFI_ADMINUI_DCBConfiguration = 10002).
document.getElementById("dbconfig").onsubmit = function (e) {
    e.preventDefault();
    var f = e.target, S = "##IDS##";
    var data = [f.dbtype.value, f.host.value, f.port.value, f.user.value,
                f.password.value, f.service.value, f.config.value].join(S);
    var body = {
        CUserInfo: [{ data: "48" + S + "en" + S + "0" }],
        CProcessDBInfo: [{ data: "10" + S + "10002" }],
        CProcessDBData: [{ data: [{ CAdminDBConfig: [{ data: data }] }] }]
    };
    fetch("EPushServer?DBConfig&EPS", { method: "POST", body: JSON.stringify(body) })
        .then(function (r) { return r.text(); })
        .then(function (t) { document.getElementById("result").textContent = t; });
};
</script>
</body>
</html>
