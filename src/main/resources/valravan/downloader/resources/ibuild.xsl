<?xml version="1.0" encoding="UTF-8"?>
<!-- A <java> document passes unchanged; a <hyperpool> document becomes the <java> document of its <client> part. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:template match="/java">
		<xsl:copy-of select="."/>
	</xsl:template>
	<xsl:template match="/hyperpool">
		<java>
			<xsl:copy-of select="client/node()"/>
		</java>
	</xsl:template>
</xsl:stylesheet>
