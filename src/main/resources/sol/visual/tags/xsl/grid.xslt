<?xml version="1.0" encoding="UTF-8"?>
<!-- Grid: <grid> com <cabecalho> de <coluna> e <linha> de <coluna> vira uma tabela -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<table class="grid">
			<thead><tr><xsl:for-each select="//cabecalho/coluna"><th><xsl:value-of select="."/></th></xsl:for-each></tr></thead>
			<tbody>
				<xsl:for-each select="//linha">
					<tr onclick="gridSelect(this)"><xsl:for-each select="coluna"><td><xsl:value-of select="."/></td></xsl:for-each></tr>
				</xsl:for-each>
			</tbody>
		</table>
	</xsl:template>
</xsl:stylesheet>
