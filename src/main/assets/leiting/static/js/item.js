window.onload = function () { $("content").textContent = "item"; };
