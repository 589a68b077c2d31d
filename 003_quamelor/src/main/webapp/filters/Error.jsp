<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>エラー</title>
<link rel="stylesheet" href="/techniques/samples.css" type="text/css">
</head><body>
<h1>アクセスは拒否されました</h1>
<p>このページを表示することは許可されていません。</p>
<p><a href="/techniques">Techniques ホーム</a></p>
</body></html>
