<?xml version="1.0" encoding="UTF-8"?>
<!-- Menu: <menu label=""> com <item label="" onclick=""/> e outros menus vira listas aninhadas -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<ul class="mn"><xsl:apply-templates select="//menu[not(ancestor::menu)]"/></ul>
	</xsl:template>
	<xsl:template match="menu">
		<li><span><xsl:value-of select="@label"/></span><ul><xsl:apply-templates select="menu|item"/></ul></li>
	</xsl:template>
	<xsl:template match="item">
		<li><a href="#" onclick="{@onclick}"><xsl:value-of select="@label"/></a></li>
	</xsl:template>
</xsl:stylesheet>
