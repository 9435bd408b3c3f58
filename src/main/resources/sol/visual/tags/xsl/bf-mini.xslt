<?xml version="1.0" encoding="UTF-8"?>
<!-- Barra de ferramentas: cada <botao id="" label="" img="" onclick=""/> vira um botao -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<div class="bf-mini">
			<xsl:for-each select="//botao">
				<button type="button" id="{@id}" onclick="{@onclick}">
					<xsl:if test="@img"><img src="{@img}" alt=""/></xsl:if>
					<xsl:value-of select="@label"/>
				</button>
			</xsl:for-each>
		</div>
	</xsl:template>
</xsl:stylesheet>
