window.onload = function () { $("content").textContent = "list"; };
