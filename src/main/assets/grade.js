(function () {
    var table = document.querySelector('table.user-grade');
    if (!table) {
        return;
    }
    document.body.innerHTML = '';
    document.body.appendChild(table);
})();
