window.onload = function () { $("content").textContent = "listlocal"; };
