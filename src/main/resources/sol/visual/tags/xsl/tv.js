function tvToggle(node) {
	var children = node.parentNode.getElementsByTagName('ul')[0];
	if (children)
		children.style.display = children.style.display == 'none' ? '' : 'none';
}
