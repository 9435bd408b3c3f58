<?xml version="1.0" encoding="UTF-8"?>
<!-- TreeView: <no label=""> aninhados viram listas aninhadas -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<ul class="tv"><xsl:apply-templates select="//no[not(ancestor::no)]"/></ul>
	</xsl:template>
	<xsl:template match="no">
		<li>
			<span onclick="tvToggle(this)"><xsl:value-of select="@label"/></span>
			<xsl:if test="no"><ul><xsl:apply-templates select="no"/></ul></xsl:if>
		</li>
	</xsl:template>
</xsl:stylesheet>
