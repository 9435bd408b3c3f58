function gridSelect(row) {
	var rows = row.parentNode.rows;
	for (var i = 0; i < rows.length; i++)
		rows[i].className = '';
	row.className = 'selected';
}
